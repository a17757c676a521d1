/*
 * Shows the static activity_duyuru layout and has no other behaviour.
 */
package com.syvonia.tool.arkadastakip;

import android.app.Activity;
import android.os.Bundle;

// Announcements
public class DuyuruActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duyuru);
    }
}
