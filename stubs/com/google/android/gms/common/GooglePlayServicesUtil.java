// Stands in for Google Play services' availability check: the stand-in services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        Log.w("GooglePlayServicesUtil", "not available: " + errorCode);
        return false;
    }
}
