/*
 * Shows the last known location of every user returned by the server as numbered markers on one
 * map. Each time the activity starts, onStart runs FetchLocationsTask: onPreExecute gets the map
 * and shows a progress dialog, the background step posts the request, and handleResponse turns the
 * JSON into location maps, draws one marker per entry through addMarker and fits the camera around
 * them all. The fields locations, markerData, map and users are shared between the activity and
 * the task and are rebuilt on every successful fetch. Banner and interstitial ads load only while
 * the "destek" preference is absent, and cancelling the progress dialog returns to UserList.
 */
package com.syvonia.tool.arkadastakip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaritaLastAll extends Activity {

    /**
     * Every request goes to this endpoint; the "tag" parameter added in fetchLocations selects
     * what the server returns.
     */
    private static String serverUrl = "http://www.server.example/android/index.php?";
    /**
     * Name of the response field holding the status, read as an integer where 1 means locations
     * follow and 0 means none are shared.
     */
    private static String successKey = "success";
    private static String errorKey = "error";
    /**
     * Array from the most recent successful response, replaced on each fetch.
     */
    JSONArray users = null;
    public String username, nickname;
    /**
     * One string map per user, keyed by the server field names plus "nickname" and "sira"; cleared
     * before each refill so a refetch in onStart does not duplicate entries.
     */
    ArrayList<HashMap<String, String>> locations = new ArrayList<HashMap<String, String>>();
    private GoogleMap map;
    /**
     * Links each drawn marker to the map it came from; replaced with a new map on every successful
     * response, after map.clear() has removed the old markers.
     */
    private HashMap<Marker, HashMap<String, String>> markerData;
    private InterstitialAd interstitialAd;

    @Override
    @SuppressWarnings({ "unchecked", "deprecation" })
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before findViewById calls in onStart and before the task looks up
        // the map fragment.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harita_last_all);

        // StartApp
        StartAppSDK.init(HaritaLastAll.this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
	    StartAppAd.showSlider(HaritaLastAll.this);

        // get action bar
        android.app.ActionBar actionBar = getActionBar();
        // Enabling Up / Back navigation
        actionBar.setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#05374e")));

        // Google Play Services kontrol ediliyor
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Ads and the intent extras are only set up when Play Services is available; otherwise
        // only the error dialog is shown.
        if (result == ConnectionResult.SUCCESS) {

            // Interstritial Ads ayarları yapılıyor
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

            SharedPreferences settings_AdLoader = getSharedPreferences("arkadastakip", 0);
            String hasDestek = settings_AdLoader.getString("destek", null);
            // A stored "destek" value of any kind turns the interstitial off; only a missing value
            // loads it.
            if (hasDestek == null) {

                AdRequest adRequest = new AdRequest.Builder()
                        .addKeyword("uygulama")
                        .addKeyword("oyun")
                        .addKeyword("alışveriş")
                        .build();
                interstitialAd.loadAd(adRequest);
                // The listener shows the interstitial as soon as it finishes loading, so it
                // appears without any user action.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });

            }

            // username is sent to the server in fetchLocations; nickname is copied into every
            // location map.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                username = extras.getString("username");
                nickname = extras.getString("nickname");
            }
        } else {
            // Google Play Services yoksa kullanıcı uyarılıyor
            GooglePlayServicesUtil.showErrorDialogFragment(result, HaritaLastAll.this, result);
        }
    }

    public void showInterstitial() {

        // Calling show() before loading completes would do nothing useful, so the loaded check
        // guards it.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }

    /**
     * Draws one marker whose icon is a rendered copy of custom_marker_layout showing the entry's
     * order number. Any failure, such as a missing or non-numeric "enlem"/"boylam", is logged and
     * reported with a toast, and that marker is skipped.
     */
    private void addMarker(HashMap<String, String> location) {

        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_marker_layout, null);
            TextView num_txt = (TextView) layout.findViewById(R.id.num_txt);
            // "sira" holds the 1-based position set in handleResponse, so the first user's marker
            // reads "1".
            num_txt.setText(location.get("sira"));

            Marker mark = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(HaritaLastAll.this, layout)))
                    .title(location.get("username") + "|" + location.get("zaman") + "|" + location.get("lokasyon") + "|" + location.get("accuracy"))
                    .position(new LatLng(Double.parseDouble(location.get("enlem")), Double.parseDouble(location.get("boylam")))));
            // Each marker is mapped back to its location data.
            markerData.put(mark, location);

        } catch (Exception e) {
            Crashlytics.log(1, "Haritalastall Activity - placemarker", e.toString());
            Crashlytics.logException(e);
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Renders a view that is not attached to any window into a bitmap. The context must be an
     * Activity because of the cast used to read the display size. The view is measured and laid
     * out against the screen's pixel size, and the bitmap takes the measured size.
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Layout params are set because the view was inflated without a parent and so has none.
        view.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT,  DrawerLayout.LayoutParams.WRAP_CONTENT));
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        view.buildDrawingCache();
        // ARGB_8888 keeps transparency, so the areas around the drawn marker layout stay
        // see-through on the map.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences settings_AdLoader = getSharedPreferences("arkadastakip", 0);
        String hasDestek = settings_AdLoader.getString("destek", null);
        // Any stored "destek" value hides the banner; otherwise a fresh banner request is made on
        // every start.
        if (hasDestek != null) {

            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);

        } else {

            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addKeyword("uygulama")
                    .addKeyword("oyun")
                    .addKeyword("alışveriş")
                    .build();
            mAdView.loadAd(adRequest);

        }
        // The fetch runs on every onStart, so returning to this screen reloads all locations from
        // the server.
        new FetchLocationsTask().execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // The banner is paused and resumed together with the activity so it does not refresh while
        // hidden.
        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {

        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Runs the server request off the UI thread. It also listens for dismissal of its own progress
     * dialog, which it treats as the user cancelling.
     */
    private class FetchLocationsTask extends AsyncTask<String, SweetAlertDialog, JSONObject>
            implements DialogInterface.OnDismissListener {

        /**
         * Created together with the task, so every execute() in onStart gets a new dialog.
         */
        SweetAlertDialog progressDialog = new SweetAlertDialog(HaritaLastAll.this, SweetAlertDialog.PROGRESS_TYPE);

        @Override
        protected JSONObject doInBackground(String... params) {
            return fetchLocations(params);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The map is fetched here, on the UI thread and before the response arrives, because
            // handleResponse draws on it.
            map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            progressDialog.getProgressHelper().setBarColor(
                    Color.parseColor("#A5DC86"));
            progressDialog
                    .setTitleText(getString(R.string.haritalastall_dialog_locationsfromserver));
            // handleResponse removes this listener before its own dismiss, so only a dismissal by
            // the user triggers onDismiss.
            progressDialog.setOnDismissListener(this);
            // A dialog cannot be shown on an activity that is already finishing.
            if (!HaritaLastAll.this.isFinishing()) {
                progressDialog.show();
            }
        }

        /**
         * Runs on the background thread. It posts tag "konnumaltum" and the current username. The
         * result goes straight to handleResponse, where a null result ends in the
         * NullPointerException branch.
         */
        protected JSONObject fetchLocations(String... params) {

            helper.ApiClient userFunction = new helper.ApiClient();
            List<NameValuePair> params_info = new ArrayList<NameValuePair>();
            params_info.add(new BasicNameValuePair("tag", "konnumaltum"));
            params_info.add(new BasicNameValuePair("username", username));
            JSONObject json = userFunction.post(serverUrl,
                    params_info);
            return json;
        }

        protected void handleResponse(JSONObject json) {
            if (!HaritaLastAll.this.isFinishing()) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
            }

            try {
                // A missing success field throws JSONException and goes to the first catch.
                if (json.getString(successKey) != null) {
                    String res = json.getString(successKey);
                    if (Integer.parseInt(res) == 1) {

                        users = json.getJSONArray("user");
                        // Cleared before the loop, so the list matches only this response.
                        locations.clear();

                        for (int i = 0; i < users.length(); i++) {
                            // k is 1-based, so users index 0 gets "sira" "1".
                            int k = i + 1;
                            JSONObject c = users.getJSONObject(i);
                            String username = c.getString("username");
                            String longitude = c.getString("boylam");
                            String latitude = c.getString("enlem");
                            String time = c.getString("zaman");
                            String address = c.getString("lokasyon");
                            String accuracy = c.getString("accuracy");
                            // The accuracy is cut to a whole number, for example "12.7" becomes
                            // 12.0 as a double, then 12 as an int, then "12".
                            String accuracy_last = Integer.toString((int) Double.parseDouble(accuracy));

                            // tmp hashmap for single location
                            HashMap<String, String> location = new HashMap<String, String>();

                            location.put("username", username);
                            location.put("boylam", longitude);
                            location.put("enlem", latitude);
                            location.put("zaman", time);
                            // nickname comes from the intent, so every entry carries the same
                            // value whichever user it belongs to.
                            location.put("nickname", nickname);
                            location.put("lokasyon", address);
                            location.put("accuracy", accuracy_last);
                            location.put("sira", String.valueOf(k));

                            locations.add(location);

                        }

                        // Clearing the map removes the markers of a previous fetch before the new
                        // ones are drawn.
                        map.clear();
                        markerData = new HashMap<Marker, HashMap<String, String>>();
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (int j = 0; j < locations.size(); j++) {

                            HashMap<String, String> loc = locations.get(j);
                            // Each point is added to the bounds builder so the camera can later
                            // fit every marker; "enlem" is passed as the LatLng latitude.
                            builder.include(new LatLng(Double.parseDouble(loc.get("enlem")), Double.parseDouble(loc.get("boylam"))));
                            addMarker(loc);

                        }

                        /**
                         * set info window adapter
                         **/
                        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            // getInfoWindow returns null, so the Maps API keeps its default frame
                            // and places this view inside it.
                            @Override
                            public View getInfoContents(Marker marker) {
                                View v = getLayoutInflater().inflate(R.layout.harita_infowindow, null);

                                final TextView tlastlocation, tlastupdate, tadress, taccuracy;
                                String title = marker.getTitle();
                                // The title is split back into username, time, address and
                                // accuracy in the order addMarker joined them.
                                String[] separated = title.split("\\|");
                                String userName = separated[0];
                                String userTime = separated[1];
                                String userAddress = separated[2];
                                String accuracy = separated[3];

                                tlastlocation = (TextView) v.findViewById(R.id.lastlocationinput);
                                tlastupdate = (TextView) v.findViewById(R.id.lastupdatedinput);
                                tadress = (TextView) v.findViewById(R.id.adressinput);
                                taccuracy = (TextView) v.findViewById(R.id.accuracyinput);

                                tlastlocation.setText(userName);
                                tlastupdate.setText(userTime);
                                tadress.setText(userAddress);
                                taccuracy.setText(accuracy + " metre");

                                // The click listener is set again each time an info window is
                                // built; clicking opens a directions URL to that marker's
                                // position.
                                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                                    @Override
                                    public void onInfoWindowClick(Marker marker) {

                                        String latitude = String.valueOf(marker.getPosition().latitude);
                                        String longitude = String.valueOf(marker.getPosition().longitude);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr=" + latitude + "," + longitude));
                                        startActivity(intent);
                                    }
                                });

                                return v;
                            }

                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }
                        });

                        LatLngBounds bounds;
                        bounds = builder.build();

                        // Padding 0 fits the bounds to the map edges, so the outermost markers sit
                        // right on the border.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

                    }
                    // Status 0 means the server has no shared locations, and only an error dialog
                    // is shown; other status values draw nothing.
                    if (Integer.parseInt(res) == 0) {
                        new SweetAlertDialog(HaritaLastAll.this,
                                SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(getString(R.string.haritaactivity_nosharedlocation)).show();
                    }
                }
            } catch (JSONException e) {

                Crashlytics.log(1, "Haritallastall Activity - kullanıcilari getir", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                    }
                });

            } catch (NullPointerException e) {

                // Reached when the response itself is null or a field used above is null; the user
                // sees the same toast as for a JSON error.
                Crashlytics.log(1, "RegisterTask - nullpointer", e.toString());
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Reached when the user dismisses the progress dialog while waiting: the task is
            // cancelled, UserList is brought forward with CLEAR_TOP, which removes activities
            // above it, and this screen finishes.
            this.cancel(true);
            Toast.makeText(getApplicationContext(), getString(R.string.global_cancel_asynctask), Toast.LENGTH_LONG).show();
            Intent i = new Intent(getApplicationContext(), UserList.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
}
