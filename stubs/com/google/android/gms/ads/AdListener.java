// Stands in for the AdMob ad listener (no ad ever loads here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
