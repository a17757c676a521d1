// Stands in for the Apptentive feedback SDK: calls are only logged.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Apptentive {
    public static void onStart(Activity activity) {
        Log.i("Apptentive", "start");
    }

    public static void onStop(Activity activity) {
        Log.i("Apptentive", "stop");
    }

    /**
     * Only logs; the SDK would open its message center.
     */
    public static void showMessageCenter(Activity activity) {
        Log.i("Apptentive", "message center");
    }

    public static void engage(Activity activity, String event) {
        Log.i("Apptentive", "event " + event);
    }
}
