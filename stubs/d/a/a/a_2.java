// Stand-in for the rate-the-app prompt library (d.a.a.a_2): counts launches in SharedPreferences and,
// once the app was first launched long enough ago and often enough, asks in a dialog to rate it on
// the store. a(Activity) = with, a(String) = text, a(long) = time since first launch in ms,
// a(int) = launches, a(d_2) = retry policy, a(boolean) = show at the top, a() = count and show.
package d.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;

public class a_2 {
    private final Activity activity;
    private final SharedPreferences prefs;
    private String text;
    private long time;
    private int launches;
    private d_2 policy;
    private boolean top;

    private a_2(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("apprate", Activity.MODE_PRIVATE);
    }

    public static a_2 a(Activity activity) { return new a_2(activity); }

    public a_2 a(String text) { this.text = text; return this; }

    public a_2 a(long millis) { time = millis; return this; }

    public a_2 a(int launches) { this.launches = launches; return this; }

    public a_2 a(d_2 policy) { this.policy = policy; return this; }

    public a_2 a(boolean top) { this.top = top; return this; }

    public void a() {
        long now = System.currentTimeMillis(), first = prefs.getLong("first", now);
        final int count = prefs.getInt("launches", 0) + 1;
        prefs.edit().putLong("first", first).putInt("launches", count).apply();
        if (prefs.getBoolean("done", false) || count < prefs.getInt("next", launches) || now - first < time) return;
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(text)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean("done", true).apply();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putInt("next", policy == d_2.EXPONENTIAL ? count * 2 : count + 1).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean("done", true).apply();
                    }
                }).create();
        dialog.getWindow().setGravity(top ? Gravity.TOP : Gravity.BOTTOM);
        dialog.show();
    }
}
