package com.syvonia.tool.arkadastakip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import helper.ApiClient;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Runs the app under Robolectric as a device would: the main looper and its clock, the app's background work, the activities it starts. */
public final class AppDriver {
    public static final String API = "http://www.backend.example/android/index.php?";

    private AppDriver() {
    }

    /** Runs the looper and its clock in 50 ms steps, letting background threads work, until the supplier gives a value (not null, not false). */
    public static <T> T until(Supplier<T> value, long millis) {
        for (long waited = 0; ; waited += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T result = value.get();
            if ((result != null && !Boolean.FALSE.equals(result)) || waited >= millis) {
                return result;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void settle(long millis) {
        until(() -> null, millis);
    }

    /** The next activity the app started, created and resumed as the system would, or null. */
    @SuppressWarnings("unchecked")
    public static Activity next(long millis) {
        Intent intent = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), millis);
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        settle(300);
        return activity;
    }

    /** The texts shown: the activity's views, then the latest dialog's. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Posts to the backend stand-in through the app's own client; pairs of field names and values. */
    public static JSONObject post(String... fields) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        return new ApiClient().post(API, params);
    }

    /** A user name not used before in this backend's run. */
    public static String newName(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1000000000L, 36);
    }
}
