/*
 * Shows a single user's last location, passed in through intent extras, on a map with an info
 * window and a round profile photo. Two markers share the point: one with a fixed pin drawable,
 * and one lifted above it whose icon Picasso replaces with the photo cropped to a circle.
 * MarkerTarget holds that marker, and the pendingMarkers set keeps each target strongly referenced
 * until Picasso reports success or failure. Banner and interstitial ads load only while the
 * "destek" preference is absent.
 */
package com.syvonia.tool.arkadastakip;

import android.app.Activity;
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
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.HashSet;
import java.util.Set;

public class HaritaLastSolo extends Activity {

    /**
     * Filled from the intent extras in onCreate and shown both in the marker titles and in the
     * info window.
     */
    public String longitude, latitude, username, time, nickname, location, accuracy, photoUri;
    private GoogleMap map;
    private InterstitialAd interstitialAd;
    /**
     * Holds MarkerTarget instances while their images load, so the targets stay reachable until a
     * callback removes them.
     */
    private Set<MarkerTarget> pendingMarkers = new HashSet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // get action bar
        android.app.ActionBar actionBar = getActionBar();
        // Enabling Up / Back navigation
        actionBar.setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#05374e")));

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Only with Play Services available are the extras read and the map built; otherwise the
        // layout is set and the error dialog shown.
        if (result == ConnectionResult.SUCCESS) {

            StartAppSDK.init(HaritaLastSolo.this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
            StartAppAd.showSlider(HaritaLastSolo.this);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

            SharedPreferences settings_AdLoader = getSharedPreferences("arkadastakip", 0);
            String hasDestek = settings_AdLoader.getString("destek", null);
            // A missing "destek" value is the only case where the interstitial is requested; the
            // listener shows it once loaded.
            if (hasDestek == null) {

                AdRequest adRequest = new AdRequest.Builder()
                        .addKeyword("uygulama")
                        .addKeyword("oyun")
                        .addKeyword("alışveriş")
                        .build();
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });

            }
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                latitude = extras.getString("enlem");
                longitude = extras.getString("boylam");
                username = extras.getString("username");
                time = extras.getString("zaman");
                nickname = extras.getString("nickname");
                photoUri = extras.getString("photouri");
                location = extras.getString("lokasyon");
                accuracy = extras.getString("accuracy");
                // The accuracy is cut to a whole number of metres, for example "8.9" becomes "8",
                // before it goes into the titles.
                accuracy = Integer.toString((int) Double.parseDouble(accuracy));
            }
            LatLng point = new LatLng(Double.parseDouble(latitude),
                    Double.parseDouble(longitude));

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_harita_last_solo);

            map = ((MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map)).getMap();

            // First marker: the fixed pin image at the exact point, carrying the same "|" title
            // that the info window splits.
            map.addMarker(new MarkerOptions()
                    .title(username + "|" + time + "|" + location + "|" + accuracy)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker1))
                    .position(point));

            // Second marker: anchor v = 1.35 places the point 0.35 icon heights below the icon's
            // bottom edge, so for the 160 px photo it floats about 56 px above the pin. Until the
            // photo loads, it uses the default marker icon.
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(point).anchor(0.5f, 1.35f)
                    .position(point)
                    .title(username + "|" + time + "|" + location + "|" + accuracy));

            MarkerTarget mTarget = new MarkerTarget(marker);
            pendingMarkers.add(mTarget);
            // The photo is resized to 160x160 and cut to a circle, then delivered to mTarget,
            // which sets it as the second marker's icon.
            Picasso.with(getApplicationContext())
                    .load(photoUri)
                    .resize(160,160)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_usericon)
                    .into(mTarget);

            // The camera jumps to zoom 14 on the point, and the animation to the same zoom then
            // runs for 2000 ms.
            map.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(point, 14));
            map.animateCamera(CameraUpdateFactory.zoomTo(14f), 2000, null);

            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoContents(Marker marker) {
                    View v = getLayoutInflater().inflate(
                            R.layout.harita_infowindow, null);

                    final TextView tusername, tlastupdate, tadress, taccuracy;
                    String title = marker.getTitle();
                    // The title splits into exactly four parts only when none of the joined values
                    // contains a pipe.
                    String[] separated = title.split("\\|");
                    String userName = separated[0];
                    String userTime = separated[1];
                    String userAddress = separated[2];
                    String accuracy = separated[3];

                    tusername = (TextView) v.findViewById(R.id.lastlocationinput);
                    tlastupdate = (TextView) v.findViewById(R.id.lastupdatedinput);
                    tadress = (TextView) v.findViewById(R.id.adressinput);
                    taccuracy = (TextView) v.findViewById(R.id.accuracyinput);

                    tusername.setText(userName);
                    tlastupdate.setText(userTime);
                    tadress.setText(userAddress);
                    taccuracy.setText(accuracy + " metre");

                    // Clicking the info window opens a directions URL to the clicked marker's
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
                    // Returning null makes the Maps API use its default frame with getInfoContents
                    // as the body.
                    return null;
                }
            });
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_harita_last_solo);
            GooglePlayServicesUtil.showErrorDialogFragment(result, HaritaLastSolo.this, result);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences settings_AdLoader = getSharedPreferences("arkadastakip", 0);
        String hasDestek = settings_AdLoader.getString("destek", null);
        // Any stored "destek" value hides the banner; otherwise a new banner request is made on
        // each start.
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

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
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

    public void showInterstitial() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }

    /**
     * Crops the loaded image to a centred square and draws it as a circle. For a 200x120 source:
     * size 120, x 40, y 0, and a circle of radius 60 centred at (60, 60).
     */
    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself when no crop is needed, so the source is
            // recycled only when a separate copy was made.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square copy is no longer needed once the shader has drawn it into the circular
            // bitmap.
            squaredBitmap.recycle();
            return bitmap;
        }
        @Override
        public String key() {
            // Picasso includes this key in its cache key, so circular results are cached apart
            // from the plain image.
            return "rounded";
        }
    }
    /**
     * Links a Picasso load to one map marker.
     */
    class MarkerTarget implements Target {
        private Marker marker;

        public MarkerTarget(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The loaded circular bitmap replaces the marker's icon, and the target leaves the
            // pending set, which ends its strong reference.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            pendingMarkers.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure the marker keeps its default icon and only the reference is dropped.
            pendingMarkers.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    }
}
