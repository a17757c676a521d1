/*
 * Splash screen that gates the app start: it plays a bounce animation and pings the backend on a
 * background task. If the ping fails, it offers the network settings and closes. On the first
 * start it also checks that location is enabled; otherwise, or once location is on, it runs an
 * `UpdateChecker`. The checker calls back into `onUpdateFound` and then `onCheckFinished`, which
 * shows an update dialog if one was found or else opens `MainActivity` after two seconds.
 */
package com.syvonia.tool.arkadastakip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import updatechecker.UpdateChecker;
import updatechecker.UpdateInfo;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class openingscreen extends Activity implements UpdateChecker.Callback {
    UpdateInfo info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // A window feature has to be requested before `setContentView`; Android throws if it is
         // requested after the content is set.
         getWindow().requestFeature(Window.FEATURE_NO_TITLE);
          setContentView(R.layout.activity_openingscreen);
         Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce);
         ImageView imageView = (ImageView) findViewById(R.id.splash);
        imageView.startAnimation(anim);
        // The ping runs off the UI thread, and its result comes back on the UI thread through
        // `onPostExecute`.
        new NetworkCheckTask().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
    };

    @Override
    protected void onPause() {
        super.onPause();
    };

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    // Location counts as enabled when either the GPS or the network provider is on
    private boolean isLocationEnabled() {
        LocationManager lm = null;
        if (lm == null) {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        // A provider that throws on the query is counted as disabled, so the method returns false
        // only when neither provider reports enabled.
        boolean gpsEnabled = false;
        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        boolean networkEnabled = false;
        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        return gpsEnabled || networkEnabled;
    }
    @Override
    public void onExitRequested() {
        finish();
    }

    @Override
    public void onCheckFinished() {
        // `info` is set only by `onUpdateFound`, so a non-null value means the checker found an
        // update that has not yet been shown.
        if (info != null) {
            UpdateChecker.createDialog(this, info, null).show();
        } else {
            final Timer timer = new Timer();
            // `Timer` runs its task on its own background thread after a 2000 ms delay; `cancel`
            // afterwards ends that thread, since the task runs only once.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startActivity(new Intent(openingscreen.this, MainActivity.class));
                    finish();
                    timer.cancel();
                }
            }, 2000);
        }
    }

    @Override
    public boolean onUpdateFound(UpdateInfo info) {
        // The update is stored here and shown in `onCheckFinished`, so the dialog appears only
        // after the check completes.
        this.info = info;
        return true;

    }

    private class NetworkCheckTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String url = "http://www.backend.example/ping.txt";
             HttpGet get = new HttpGet(url);
            HttpParams httpParams = new BasicHttpParams();
            // Connect and read timeouts are both 5000 ms, so a backend that cannot be reached
            // fails the ping after at most about 5 seconds per stage.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);

             HttpClient client = new DefaultHttpClient(httpParams);
            try {
                // Any HTTP response counts as reachable, error status codes included; only
                // exceptions produce false.
                HttpResponse res = client.execute(get);
                return true;
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every path, releasing the client's connections whether the request
                // succeeded or threw.
                client.getConnectionManager().shutdown();
            }
            return false;

        }

        protected void onPingResult(final Boolean result) {
            // When offline, the only way forward is the dialog button, which opens the
            // data-roaming settings and finishes the splash screen.
            if (!result) {
                final SweetAlertDialog dialog = new SweetAlertDialog(openingscreen.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getString(R.string.isnetworkconnected_titletext)).setContentText(getString(R.string.isnetworkconnected_contexttext)).setConfirmText(getString(R.string.isnetworkconnected_confirmtext)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        startActivity(intent);
                    dialog.dismissWithAnimation();
                    finish();
                    }
                }).setCancelable(false);

                if(!isFinishing()){
                    dialog.show();
                }

            } else {

                SharedPreferences sharedPref = getSharedPreferences(
                        "Arkadas Takip", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                SharedPreferences preferences = getSharedPreferences("Arkadas Takip", Context.MODE_PRIVATE);
                String ilkgirisim = preferences.getString(
                        "ilkgirismi", null);
                // The location check only runs on the first start
                if (ilkgirisim == null) {
                    // The marker is written before the location check, so the location prompt can
                    // appear only on the first start, even if the user leaves from it.
                    editor.putString("ilkgirismi", "hayir");
                    editor.apply();
                    if (!isLocationEnabled()) {
                        final SweetAlertDialog dialog = new SweetAlertDialog(openingscreen.this, SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText(getString(R.string.islocationenabled_dialogtitle)).setContentText(getString(R.string.islocationenabled_dialog_content)).setConfirmText(getString(R.string.islocationenabled_dialog_confirmtext)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                // After sending the user to the location settings, the splash
                                // screen finishes rather than continuing to the update check.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                dialog.dismissWithAnimation();
                                finish();
                            }
                        }).setCancelable(false);

                        if(!isFinishing()){
                            dialog.show();
                        }

                    }
                    else{

                        // Both branches run the same update check against the backend's JSON file,
                        // with this activity serving as both the context and the callback.
                        UpdateChecker checker = new UpdateChecker("http://www.backend.example/android/kontrol.json");
                        checker.setEnabled(true);
                        checker.check(openingscreen.this, openingscreen.this);

                    }
                } else {
                    UpdateChecker checker = new UpdateChecker("http://www.backend.example/android/kontrol.json");
                    checker.setEnabled(true);
                    checker.check(openingscreen.this, openingscreen.this);
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPingResult(result);
        }
    }

}
