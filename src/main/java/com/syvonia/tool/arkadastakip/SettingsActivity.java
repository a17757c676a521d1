/*
 * Loads and saves the user's settings: the location update interval, the proximity distance and a
 * location-error warning toggle. On start it reads the stored values through `SessionReader` and
 * maps them onto two seek bars and their labels. The location interval is stored in milliseconds
 * and shown in 15-minute steps, and the distance is shown in 100-metre steps. Saving writes the
 * label values back through `SessionReader` and sets the toggle flag in SharedPreferences. It then
 * cancels the `KonumAlarm` broadcast alarm and posts the saved values to the backend, with a
 * progress dialog shown until the response arrives.
 */
package com.syvonia.tool.arkadastakip;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import backgroundservices.KonumAlarm;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import helper.SessionReader;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final Button ayarkayit = (Button) findViewById(R.id.buttonKaydet);
        final TextView kilometreText = (TextView) findViewById(R.id.yakinlikdb);
        final TextView dakikaText = (TextView) findViewById(R.id.konumdb);
        final CheckBox konumhatauyari = (CheckBox) findViewById(R.id.guncellemenotif);
        SharedPreferences sharedPref22 = getSharedPreferences("arkadastakip", Context.MODE_PRIVATE);
        // The key's presence is the only stored signal: a missing key means the warning checkbox
        // starts checked, and any stored value, written as "true" on save, means it starts
        // unchecked.
        String konumhatauyarisp = sharedPref22.getString("konumhatauyari", null);
        boolean guncellemenotif = ((CheckBox) findViewById(R.id.guncellemenotif)).isChecked();

        // The warning is on unless the preference has been stored
        if(konumhatauyarisp == null){
            konumhatauyari.setChecked(true);
        }
        else{
            konumhatauyari.setChecked(false);
        }



        ayarkayit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final SweetAlertDialog ayarlarkaydediliyor = new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                ayarlarkaydediliyor.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                ayarlarkaydediliyor.setTitleText(getString(R.string.seetingsactivity_dialog_saving));
                ayarlarkaydediliyor.setCancelable(false);

                // The dialog is shown and dismissed only while the activity is not finishing, so
                // no dialog is attached to a window that is going away.
                if(!isFinishing()){
                    ayarlarkaydediliyor.show();
                }
                final TextView kilometreText = (TextView) findViewById(R.id.yakinlikdb);
                final TextView dakikaText = (TextView) findViewById(R.id.konumdb);
                SessionReader session = new SessionReader(getApplicationContext());
                HashMap<String, String > kullanicibilgileri = session.getUserDetails();
                // The label texts, minus the unit string from resources and trimmed, are saved as
                // the distance and interval; this relies on the seek-bar listeners having written
                // the labels in the number-plus-unit form.
                session.saveSettings(kilometreText.getText().toString().replace(getString(R.string.settings_activity_meterstext), "").trim(), dakikaText.getText().toString().replace(getString(R.string.settingsactivity_minutes2),"").trim(), kullanicibilgileri.get("name").toString().trim());

                SharedPreferences sharedPref22 = getSharedPreferences("arkadastakip", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor22 = sharedPref22.edit();
                boolean guncellemenotif = ((CheckBox) findViewById(R.id.guncellemenotif)).isChecked();
                // Checked clears the key and unchecked stores "true", which keeps the flag in line
                // with how `onCreate` reads it back.
                if(guncellemenotif){
                    editor22.remove("konumhatauyari").commit();
                }
                else{
                    editor22.remove("konumhatauyari").commit();
                    editor22.putString("konumhatauyari", "true").apply();
                }
                AlarmManager manager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

                Intent myIntent;
                PendingIntent pendingIntent;
                myIntent = new Intent(getApplicationContext(), KonumAlarm.class);
                // The `PendingIntent` matches any alarm set with an equal `KonumAlarm` intent and
                // request code 1, so `cancel` removes that pending location alarm.
                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, myIntent, 0);
                manager.cancel(pendingIntent);


                // The details are read again after `saveSettings`, so the request carries the
                // newly saved distance and interval rather than the old ones.
                SessionReader session_two = new SessionReader(getApplicationContext());
                HashMap<String, String> kullanici_bilgileri = session_two.getUserDetails();

                String username = kullanici_bilgileri.get("name").toString();
                String uzaklik = kullanici_bilgileri.get("uzaklik").toString();
                String guncelleme = kullanici_bilgileri.get("guncelleme").toString();

                AsyncHttpClient refresh = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("tag", "settings");
                params.put("uzaklik", uzaklik);
                params.put("guncelleme", guncelleme);
                params.put("username", username);
                // The request is asynchronous and the click handler returns at once; the progress
                // dialog stays up until one of the callbacks below dismisses it.
                refresh.post("http://www.backend.example/android/index.php?", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if(!isFinishing()) {
                        ayarlarkaydediliyor.dismiss();
                    }
                        // On success a confirmation dialog replaces the progress dialog; it is
                        // shown only if the activity is still alive.
                        if(!isFinishing())
                        new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Hey!").setContentText(getString(R.string.seetingsactivity_dialog_savingcompleted)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                            }
                        }).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A non-JSON failure body is passed on to the JSON failure handler, so
                        // both failure kinds dismiss the dialog and show the same toast.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if(!isFinishing()) {
                        ayarlarkaydediliyor.dismiss();
                    }
                        // The toast uses the application context and is shown even when the
                        // activity is finishing.
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        SessionReader session_two = new SessionReader(getApplicationContext());
        HashMap<String, String> kullanici_bilgileri = session_two.getUserDetails();
        // Both values must already be in the session as numeric strings; a missing key throws on
        // `toString`, and a non-numeric value makes `parseInt` below throw.
        final String guncelleme = kullanici_bilgileri.get("guncelleme").toString();
        final String yakinlik = kullanici_bilgileri.get("uzaklik").toString();
        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#05374e")));
        final SeekBar konumayarbar = (SeekBar) findViewById(R.id.konuminput);

        // The update interval is stored in milliseconds; the bar moves in steps of 15 minutes
        int guncellemesaniye = Integer.parseInt(guncelleme) / 60000;
        // For example, a stored 1800000 gives 1800000 / 60000 = 30, so the label reads 30 followed
        // by the minutes text.
        dakikaText.setText(guncellemesaniye + getString(R.string.settings_activity_minutes3));
        // Four steps of 15 minutes, so the bar covers at most 60 minutes.
        konumayarbar.setMax(4);

        // The same value divided by 15 gives the bar position: 1800000 → 30 minutes → progress 2.
        // Intervals that are not multiples of 15 minutes round down.
        guncellemesaniye = Integer.parseInt(guncelleme) / 60000 / 15;
        konumayarbar.setProgress(guncellemesaniye);
        konumayarbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Position 0 is not allowed: the bar is pushed back to 1 and the label
                        // shows the minimum-minutes text, so the lowest interval that can be saved
                        // is 15 minutes.
                        if (progress == 0) {

                            konumayarbar.setProgress(1);
                            dakikaText.setText(getString(R.string.seetingsactivity_minimumminutes));
                            final int konumayartext = (1 * 15);
                        } else {

                            // Position 3 labels the bar 45 minutes, and the save handler later
                            // strips the unit text to read that number back.
                            dakikaText.setText(Integer.toString(progress * 15) + getString(R.string.settingsactivity_minutes));
                            final int konumayartext = (progress * 15);

                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );
        // The distance bar moves in steps of 100 metres
        int yakinliksaniye = Integer.parseInt(yakinlik) / 100;
        // The label shows the stored distance as is, while the bar position rounds down: 550 gives
        // position 5.
        kilometreText.setText(yakinlik + getString(R.string.settings_activity_meterstext));
        final SeekBar yakinlikayarbar = (SeekBar) findViewById(R.id.yakinlikinput);
        // Fifteen steps of 100 metres give a range up to 1500 metres.
        yakinlikayarbar.setMax(15);
        yakinlikayarbar.setProgress(yakinliksaniye);
        yakinlikayarbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // As with the interval bar, position 0 snaps back to 1, so the smallest
                        // distance is 100 metres.
                        if (progress == 0) {
                            yakinlikayarbar.setProgress(1);
                            kilometreText.setText(getString(R.string.settingsactivity_minimummetres));
                            final int yakinlikayartext = 100;
                        } else {
                            kilometreText.setText(Integer.toString(progress * 100) + getString(R.string.settingsactivity_metres));
                            final int yakinlikayartext = (progress * 100);

                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );
    }

}
