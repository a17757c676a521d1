// Stands in for the Tooleap activity bases: a mini app's activity is a plain Activity here.
package com.tooleap.sdk;

public class TooleapActivities {
    public static class Activity extends android.app.Activity {
    }
}
