// Stands in for the Facebook SDK 3 FacebookDialog: the Facebook app that would take the share is not here,
// so present() shows the share by logging what the app built.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class FacebookDialog {
    private final ShareDialogBuilder share;

    private FacebookDialog(ShareDialogBuilder share) {
        this.share = share;
    }

    public static class PendingCall {
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    /**
     * Only logs the share and launches nothing.
     */
    public PendingCall present() {
        Log.i("FacebookDialog", "share link=" + share.link + " name=" + share.name + " caption=" + share.caption
                + " picture=" + share.picture + " description=" + share.description);
        return new PendingCall();
    }

    public static class ShareDialogBuilder {
        private String link, name, caption, picture, description;

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Always true here; the SDK returns false when no installed Facebook app can take the
         * share.
         */
        public boolean canPresent() {
            return true;
        }

        public FacebookDialog build() {
            return new FacebookDialog(this);
        }
    }
}
