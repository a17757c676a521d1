/*
 * Takes one location reading per start and uploads it for the user in SessionReader, then stops
 * itself once that is done or has failed. onStartCommand exits at once when no one is signed in.
 * Otherwise it prefers the newer of the last known GPS and network fixes, and when there is none
 * it asks one provider for a single update guarded by a 60 s timeout. Every path ends in onFix,
 * which posts the konumekle request and stops in its response callback, or on null may warn
 * through a notification and stops at once. The handler, the timeout runnable and manager are
 * shared between the start and the listener callbacks.
 */
package backgroundservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvonia.tool.arkadastakip.R;

import helper.SessionReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

// Takes one location fix and posts it, with its address and accuracy, for the signed-in user
public class KonumService extends Service implements LocationListener {
    private static final String serverUrl = "http://www.backend.example/android/index.php?";
    /**
     * Created with the service on the main thread. The timeout runs there, and so do the listener
     * callbacks, because requestSingleUpdate gets a null looper from onStartCommand.
     */
    private final Handler handler = new Handler();
    private LocationManager manager;
    /**
     * Runs only if no update came within the delay. It removes the pending single update so a late
     * fix can't arrive, then treats the attempt as having no location. It relies on manager having
     * been set in onStartCommand before the post.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            manager.removeUpdates(KonumService.this);
            onFix(null);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getUserDetails always holds "success", so this never compares null; "false" means no
        // name is stored.
        if (new SessionReader(this).getUserDetails().get("success").equals("false")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location net = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Takes net when gps is null, and otherwise takes net only when it is strictly newer.
            // For example, gps at time 1000 and net at 2000 picks net, while equal times keep gps.
            // When both are null, last stays null.
            Location last = gps == null || (net != null && net.getTime() > gps.getTime()) ? net : gps;
            if (last != null) {
                onFix(last);
            } else {
                // The network provider is asked when it is enabled, and GPS otherwise, even if GPS
                // is disabled too.
                manager.requestSingleUpdate(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, this, null);
                handler.postDelayed(timeout, 60000);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // SecurityException comes from a missing location permission and
            // IllegalArgumentException from an unknown provider; both are treated as no fix.
            onFix(null);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Cancels the timeout so it can't later call onFix(null) for an attempt that this fix
        // already handled.
        handler.removeCallbacks(timeout);
        onFix(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void onFix(Location location) {
        if (location == null) {
            // The warning is skipped once konumhatauyari holds any value in the arkadastakip
            // preferences; the service stops either way.
            if (getSharedPreferences("arkadastakip", MODE_PRIVATE).getString("konumhatauyari", null) == null) {
                warn();
            }
            stopSelf();
            return;
        }
        // The default address text: latitude 41.5 and longitude 29.25 give "41.5,29.25", which is
        // kept when the geocoder finds nothing.
        String lokasyon = location.getLatitude() + "," + location.getLongitude();
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only the first result's first line is used, and only when that result has at least
            // one line.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                lokasyon = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no geocoder: keep the coordinates as the address
        }
        HashMap<String, String> user = new SessionReader(this).getUserDetails();
        final RequestParams params = new RequestParams();
        params.put("tag", "konumekle");
        params.put("username", user.get("name"));
        params.put("enlem", String.valueOf(location.getLatitude()));
        params.put("boylam", String.valueOf(location.getLongitude()));
        params.put("lokasyon", lokasyon);
        params.put("accuracy", String.valueOf(location.getAccuracy()));
        // stopSelf runs only in these callbacks, so the service stays alive until the request
        // answers or fails.
        HttpHelper.post(serverUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HttpHelper.logResponse("KonumService", "konumekle - success", serverUrl, params, responseBody, headers, statusCode, null);
                stopSelf();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                HttpHelper.logResponse("KonumService", "konumekle - failure", serverUrl, params, responseBody, headers, statusCode, e);
                stopSelf();
            }
        });
    }

    // No fix came: tell the user to turn location on
    private void warn() {
        NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the builder needs a channel id, so the channel is created before
            // the builder uses it.
            notifications.createNotificationChannel(new NotificationChannel("konum",
                    getString(R.string.konum_kanal), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "konum");
        } else {
            builder = new Notification.Builder(this);
        }
        // With the fixed id 7, a repeated warning replaces the previous one. Tapping it opens the
        // system location settings, and the notification then cancels itself.
        notifications.notify(7, builder.setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(getString(R.string.konum_uyari_baslik))
                .setContentText(getString(R.string.konum_uyari_metni))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0))
                .build());
    }
}
