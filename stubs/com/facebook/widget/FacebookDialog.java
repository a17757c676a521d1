// Stands in for the Facebook SDK 3 FacebookDialog: no Facebook app is here, so the share dialog can't present.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class FacebookDialog {
    public static class PendingCall {
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public PendingCall present() {
        Log.i("FacebookDialog", "share dialog can't present");
        return null;
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public boolean canPresent() {
            return false;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
