// Stands in for StartApp ads: shows nothing.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

/**
 * Each method does nothing here, while StartApp shows ads.
 */
public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void showSlider(Activity activity) {
    }

    public void onBackPressed() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
