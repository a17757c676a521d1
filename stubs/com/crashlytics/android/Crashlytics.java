// Stands in for Crashlytics crash reporting: everything goes to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }

    public static void setUserName(String name) {
        Log.i("Crashlytics", "user " + name);
    }
}
