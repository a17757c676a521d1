/*
 * Fetches a JSON description of the newest release in the background and, when its versionCode is
 * above the installed one, wraps it in UpdateInfo. check delivers the result on the UI thread
 * through Callback. createDialog builds the dialog that offers the download link or quitting.
 */
package updatechecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.syvonia.tool.arkadastakip.R;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// Compares the version the backend offers with the installed one
public class UpdateChecker {

    public interface Callback {
        boolean onUpdateFound(UpdateInfo info);
        void onCheckFinished();
        void onExitRequested();
    }

    private final String url;
    /**
     * Defaults to false, so no update is reported until setEnabled(true). It is read when the
     * result arrives, not when check starts.
     */
    private boolean enabled;

    public UpdateChecker(String url) {
        this.url = url;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void check(final Context context, final Callback callback) {
        new AsyncTask<Void, Void, UpdateInfo>() {
            @Override
            protected UpdateInfo doInBackground(Void... args) {
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    JSONObject json = new JSONObject(EntityUtils.toString(client.execute(new HttpGet(url)).getEntity(), "UTF-8"));
                    int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // The offered code must be strictly greater: installed 4 and offered 5 yields
                    // an UpdateInfo, while equal codes yield null. versionCode is required, while
                    // the other three fields fall back to optString's default.
                    if (json.getInt("versionCode") > installed) {
                        return new UpdateInfo(json.getInt("versionCode"), json.optString("versionName"),
                                json.optString("url"), json.optString("message"));
                    }
                } catch (Exception e) {
                    // Any failure here, whether network, JSON or the package lookup, is logged and
                    // yields null, so the caller sees no update rather than an error.
                    Log.w("UpdateChecker", url, e);
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(UpdateInfo info) {
                if (enabled && info != null) {
                    // The return value of onUpdateFound is ignored. onCheckFinished runs after it
                    // in every case, with or without an update.
                    callback.onUpdateFound(info);
                }
                callback.onCheckFinished();
            }
        }.execute();
    }

    // Offers the update or quitting; quitting goes to callback, else to the activity if it is a Callback
    public static AlertDialog createDialog(final Activity activity, final UpdateInfo info, final Callback callback) {
        // Not cancelable, so the dialog stays until one of the two buttons is pressed. The title
        // is guncelleme_baslik followed by the version name, and Uri.parse gets the url exactly as
        // the JSON gave it.
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.guncelleme_baslik) + " " + info.versionName)
                .setMessage(info.message)
                .setCancelable(false)
                .setPositiveButton(R.string.guncelleme_guncelle, (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url))))
                .setNegativeButton(R.string.guncelleme_cikis, (dialog, which) -> {
                    // An explicit callback wins. Otherwise the activity is used when it implements
                    // Callback, and with neither the button only closes the dialog.
                    Callback exit = callback != null ? callback : activity instanceof Callback ? (Callback) activity : null;
                    if (exit != null) {
                        exit.onExitRequested();
                    }
                })
                .create();
    }
}
