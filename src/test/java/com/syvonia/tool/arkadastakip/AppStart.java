package com.syvonia.tool.arkadastakip;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as a device would (run by ./run.sh start): the launcher, then each activity it opens, printing what is shown. No test. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Activity activity = AppDriver.start(openingscreen.class);
        for (Activity next = activity; next != null; next = AppDriver.next(5000)) {
            activity = next;
            AppDriver.settle(1000);
        }
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        for (String text : AppDriver.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
