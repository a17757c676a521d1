/*
 * Shows on a Google Map where the signed-in user's friends last shared their location, with ads
 * around it. onCreate checks Google Play services and, unless the "destek" preference is set,
 * loads an interstitial that is shown as soon as it loads. Each onStart gets the map, starts
 * FetchLocationsTask and loads or hides the banner. The task posts the session user name in the
 * background, then on the UI thread turns the "user" array into userList, redraws the markers
 * through addMarker and fits the camera around them. Friend photos arrive later through
 * MarkerTarget, which pendingTargets keeps reachable until Picasso reports back.
 */
package com.syvonia.tool.arkadastakip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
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

import helper.ApiClient;
import helper.SessionReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaritaActivity extends Activity {

    /**
     * Base address for the location request; the "konumal" tag and user name are sent as POST
     * parameters by fetchUsers.
     */
    private static String serverUrl = "http://www.server.example/android/index.php?";
    private static String successKey="success";
    private static String errorKey="error";
    private GoogleMap googleMap;
    private InterstitialAd interstitialAd;
    /**
     * Each MarkerTarget is removed in both onBitmapLoaded and onBitmapFailed, so the set only
     * holds photo loads still in flight.
     */
    private Set<MarkerTarget> pendingTargets = new HashSet<MarkerTarget>();
    /**
     * Null until the first successful response and replaced on each one; both markers drawn for a
     * user map to the same info map.
     */
    private HashMap<Marker, HashMap<String, String>> markerInfo;
    JSONArray users = null;
    /**
     * Rebuilt on each successful response in the same order as users, so index i in one matches
     * index i in the other.
     */
    ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> userFields = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harita);

        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#05374e")));
        // Ads are set up only when Play services reports SUCCESS; any other code gets the
        // platform's error dialog instead.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            /*Interstitial-Ad*/
            StartAppSDK.init(this,"YOUR_STARTAPP_DEVELOPER_ID","YOUR_STARTAPP_APP_ID", true);
            StartAppAd.showSlider(this);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

            SharedPreferences prefs = getSharedPreferences("arkadastakip", Context.MODE_PRIVATE);
            // Any stored "destek" value turns ads off: no interstitial here and a hidden banner in
            // onStart.
            String destek = prefs.getString("destek",null);
            if(destek==null){
                AdRequest ir = new AdRequest.Builder().addKeyword("uygulama").addKeyword("oyun").addKeyword("alışveriş").build();
                interstitialAd.loadAd(ir);
                // The listener shows the interstitial the moment it finishes loading, so it
                // appears without any user action.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
            }
        } else {
            GooglePlayServicesUtil.showErrorDialogFragment(resultCode, this, resultCode);
        }
    }

    public void showInterstitial() {
        // show() is only called on a loaded ad, which keeps showInterstitial harmless if it is
        // called before loading ends.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Draws two markers at the user's position: a pin with the fixed ic_marker1 icon, and a photo
     * marker whose icon is swapped in once Picasso delivers it. Both titles pack
     * username|zaman|lokasyon|accuracy, which getInfoContents later splits. Needs googleMap and
     * markerInfo to be set; handleResponse creates markerInfo just before calling this.
     */
    private void addMarker(HashMap<String, String> userInfo) {
        try {
            Marker marker1 = googleMap.addMarker(new MarkerOptions()
                    .title(userInfo.get("username") + "|" + userInfo.get("zaman") + "|" + userInfo.get("lokasyon") + "|" + userInfo.get("accuracy"))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker1))
                            .position(new LatLng(Double.parseDouble(userInfo.get("enlem")), Double.parseDouble(userInfo.get("boylam"))))
            );
            markerInfo.put(marker1, userInfo);


            // An anchor y of 1.35 puts the position point below the image's bottom edge, so the
            // photo floats above the pin drawn at the same place.
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 1.35f)
                    .title(userInfo.get("username") + "|" + userInfo.get("zaman") + "|" + userInfo.get("lokasyon") + "|" + userInfo.get("accuracy"))
                            .position(new LatLng(Double.parseDouble(userInfo.get("enlem")), Double.parseDouble(userInfo.get("boylam"))))
            );
            markerInfo.put(marker, userInfo);

            // Keep a strong reference so the target is not collected before the photo arrives
            MarkerTarget markerTarget = new MarkerTarget(marker);
            pendingTargets.add(markerTarget);
            // The photo is cropped to 160x160 and made round before use. onPrepareLoad ignores the
            // placeholder, so the marker keeps the default icon until the photo loads.
            Picasso.with(getApplicationContext())
                    .load(userInfo.get("photouri"))
                    .resize(160, 160)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_usericon)
                    .into(markerTarget);
        } catch (Exception e) {
            // Any failure, such as a coordinate that is not a number, is only logged and that user
            // is skipped. A failure after the first marker is added leaves the pin without its
            // photo marker.
            Crashlytics.logException(e);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The map and the location fetch are redone on every onStart, so returning to the activity
        // reloads all friends' locations.
        googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The empty String array is what doInBackground casts and passes on to fetchUsers.
        new FetchLocationsTask().execute(new String[0]);
        SharedPreferences prefs = getSharedPreferences("arkadastakip", Context.MODE_PRIVATE);
        String destek = prefs.getString("destek",null);
        if(destek==null){
                /*Banner*/
            final AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest ir = new AdRequest.Builder().addKeyword("uygulama").addKeyword("oyun").addKeyword("alışveriş").build();
            adView.loadAd(ir);
        }else{
            // With support set, the banner's space is removed, not just left empty.
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, following
        // the activity's own pause and resume order.
        final AdView adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        final AdView adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Crops the largest centred square out of the source and paints it as a circle. For a 200x120
     * source: size = 120, x = (200-120)/2 = 40, y = 0, so a 120x120 square from column 40 is cut
     * and drawn as a circle of radius 60 centred at (60,60).
     */
    public class CircleTransform implements Transformation {


        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            // The source is recycled only when createBitmap returned a new bitmap. For an
            // already-square source the same object comes back and must stay alive for the shader.
            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // CLAMP never matters here because the shader bitmap and the output are the same size;
            // drawing the circle with this paint leaves every pixel outside the circle unpainted.
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square copy is no longer needed once its pixels are drawn into the output
            // bitmap.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso makes this key part of its cache key, so every use of this transform shares
            // one key.
            return "rounded";
        }
    }

    /**
     * Links one Picasso photo load to the photo marker it should update.
     */
    class MarkerTarget implements Target {
        private Marker marker;

        public MarkerTarget(Marker m) {
        marker =m;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The loaded bitmap is already round, since CircleTransform runs before delivery.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            pendingTargets.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            pendingTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * Runs the location request off the UI thread and also listens for the progress dialog being
     * dismissed, which counts as the user giving up.
     */
    private class FetchLocationsTask extends AsyncTask implements DialogInterface.OnDismissListener {
        SweetAlertDialog progressDialog = new SweetAlertDialog(HaritaActivity.this,
                SweetAlertDialog.PROGRESS_TYPE);

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchUsers((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((JSONObject)o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDialog.setTitleText(getString(R.string.haritaactivty_dialog_locationsfromserver));
            // With this listener, a dismiss by the user cancels the task and leaves the screen
            // through onDismiss.
            progressDialog.setOnDismissListener(this);
            // The dialog is not shown once the activity is finishing, since its window would no
            // longer be valid.
            if (!HaritaActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        protected JSONObject fetchUsers(String... args) {
            ApiClient client = new ApiClient();
            SessionReader session = new SessionReader(getApplicationContext());
            HashMap<String, String> userDetails = session.getUserDetails();
            // The session must hold a "name" entry; the request is sent with that user name and
            // the "konumal" tag.
            String username = userDetails.get("name").toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("tag", "konumal"));
            params.add(new BasicNameValuePair("username", username));
            JSONObject json = client.post(serverUrl, params);
            return json;
        }

        protected void handleResponse(JSONObject json) {
            if (!HaritaActivity.this.isFinishing()) {
                // The listener is removed before the code's own dismiss, so a normal finish does
                // not run onDismiss, which would cancel the task and jump to UserList.
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
            }
            try {
                // A null response ends in the NullPointerException handler, and a missing key in
                // the JSONException handler; both show the same toast.
                if (json.getString(successKey) != null) {
                    String res = json.getString(successKey);
                    // "1" draws the map and "0" shows the no-shared-location dialog. Any other
                    // number does nothing.
                    if (Integer.parseInt(res) == 1) {
                        users = json.getJSONArray("user");
                        userList.clear();

                        for (int i = 0; i < users.length(); i++) {
                            JSONObject c = users.getJSONObject(i);

                            // Storing each json item in variable
                            String username = c.getString("username");
                            String boylam = c.getString("boylam");
                            String enlem = c.getString("enlem");
                            String zaman = c.getString("zaman");
                            String facebookid = c.getString("facebookid");
                            String lokasyon = c.getString("lokasyon");
                            double accuracy = Double.parseDouble(c.getString("accuracy"));
                            // Accuracy is cut to whole metres, not rounded: "12.7" becomes 12.7
                            // and then "12".
                            String acc = Integer.toString((int) accuracy);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // Adding each child node to HashMap key => value

                            map.put("username", username);
                            map.put("boylam", boylam);
                            map.put("enlem", enlem);
                            map.put("zaman", zaman);
                            // The photo address is built from the Facebook id as its large Graph
                            // API profile picture.
                            map.put("photouri", "https://graph.facebook.com/" + facebookid + "/picture?type=large");
                            map.put("lokasyon", lokasyon);
                            map.put("accuracy", acc);
                            // adding HashList to ArrayList
                            userList.add(map);
                        }

                        // Old markers go away and markerInfo starts empty before the new markers
                        // are added, so entries for removed markers do not pile up.
                        googleMap.clear();
                        markerInfo = new HashMap<Marker, HashMap<String, String>>();

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        // users.length() equals userList.size() here, since userList was just
                        // rebuilt from the same array.
                        for (int i = 0; i < users.length(); i++) {
                            HashMap<String, String> userInfo = userList.get(i);

                            // Every user widens the bounds, even one whose markers addMarker then
                            // fails to draw.
                            builder.include(new LatLng(Double.parseDouble(userInfo.get("enlem")), Double.parseDouble(userInfo.get("boylam"))));

                            addMarker(userInfo);
                        }
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(Marker marker) {
                                // Returning null keeps the map's default info window frame; only
                                // its contents come from getInfoContents.
                                return null;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                View v = getLayoutInflater().inflate(
                                        R.layout.harita_infowindow, null);
                                String title = marker.getTitle();
                                // split takes a regex, so the pipe is escaped.
                                // "ali|12:00|Ankara|15" gives four parts in title order, and a
                                // pipe inside any field shifts every later part.
                                String[] separated = title.split("\\|");

                                // Title holds username|time|location|accuracy
                                String userName = separated[0];
                                String userTime = separated[1];
                                String userAddress = separated[2];
                                String accuracy = separated[3];

                                TextView textUser = (TextView) v.findViewById(R.id.lastlocationinput);
                                TextView textTime = (TextView) v.findViewById(R.id.lastupdatedinput);
                                TextView textAddress = (TextView) v.findViewById(R.id.adressinput);
                                TextView textAccuracy = (TextView) v.findViewById(R.id.accuracyinput);

                                textUser.setText(userName);
                                textTime.setText(userTime);
                                textAddress.setText(userAddress);
                                // The metre unit is added here because the title only carries the
                                // whole number.
                                textAccuracy.setText(accuracy+" metre");

                                // The click listener is set again each time info contents are
                                // built. It reads the clicked marker's own position, so any marker
                                // opens directions to where it stands.
                                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                    @Override
                                    public void onInfoWindowClick(Marker marker) {
                                        String latitude = String.valueOf(marker.getPosition().latitude);
                                        String longitude = String.valueOf(marker.getPosition().longitude);
                                        // The destination is passed as daddr=lat,lng, which asks
                                        // the maps handler for directions to that point.
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://maps.google.com/maps?&daddr=" +latitude + "," + longitude));

                                        startActivity(intent);
                                    }
                                });
                                return v;
                            }
                        });

                        LatLngBounds bounds = builder.build();
                        // A padding of 0 fits the bounds to the map's edges, and moveCamera jumps
                        // there without animation.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,0));
                        googleMap.setMyLocationEnabled(true);

                    }
                    // Uses the same res string as the success check, so exactly one branch runs
                    // for "0" or "1".
                    if (Integer.parseInt(res) == 0) {
                        if (!HaritaActivity.this.isFinishing()) {
                            new SweetAlertDialog(HaritaActivity.this,
                                    SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Oops...")
                                    .setContentText(getString(R.string.haritaactivity_nosharedlocation))
                                    .show();
                        }

                    }
                }
            }catch (JSONException e) {
                Crashlytics.logException(e);
                // Called from onPostExecute, this is already the UI thread, so runOnUiThread runs
                // the toast right away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.dashboard_asycn_toast),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }catch (NullPointerException e) {
                        /* NullPointerException */
                Crashlytics.log(1, "RegisterTask - nullpointer", e.toString());
                // Logged twice, once as a text line tagged with the task name and once as an
                // exception, so both appear in the crash report.
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.dashboard_asycn_toast),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // After cancel, AsyncTask does not call onPostExecute, so a late response can no
            // longer redraw a screen that is closing.
            cancel(true);

            Toast.makeText(getApplicationContext(),
                    getString(R.string.global_cancel_asynctask),
                    Toast.LENGTH_LONG).show();
            Intent myIntent = new Intent(getApplicationContext(),
                    UserList.class);
            // CLEAR_TOP returns to an existing UserList in the back stack and drops the activities
            // above it, and finish() closes this map screen as well.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
        }
    }
}
