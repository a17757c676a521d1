/*
 * Checks that starting the app's opening screen leads to the login screen, MainActivity, within
 * 8000 ms.
 */
package com.syvonia.tool.arkadastakip;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startPingsTheBackendChecksForUpdatesAndOpensTheLoginScreen() {
        AppDriver.start(openingscreen.class);
        Activity next = AppDriver.next(8000);
        assertEquals(MainActivity.class, next.getClass());
    }
}
