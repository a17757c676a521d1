// Stands in for the Tooleap mini app: the activity intent and the texts of its notification.
package com.tooleap.sdk;

import android.content.Context;
import android.content.Intent;

public class TooleapPersistentMiniApp {
    public String contentTitle;
    public String notificationText;
    final Intent intent;
    int icon;
    boolean dismissible;

    public TooleapPersistentMiniApp(Context context, Intent intent) {
        this.intent = intent;
    }

    public void allowUserToDismiss(boolean allow) {
        dismissible = allow;
    }

    public void setIcon(Context context, int resId) {
        icon = resId;
    }
}
