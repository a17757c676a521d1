/*
 * Robolectric tests that drive the real activities and services through AppDriver against the
 * backend at AppDriver.API. Each test creates fresh users with AppDriver.newName, so runs don't
 * collide. State shared between tests is reset in reset and clearFacebook: the Facebook active
 * session, FriendsClient.grantForTest, the default time zone, two facebook system properties, and
 * Picasso's singleton. That singleton is replaced by one whose request handler records each
 * requested URI in photos and loads nothing. Most tests sign in by registering through the API and
 * saving the answer with SessionReader, then start DashboardActivity and check screens, dialogs,
 * alarms, notifications and server state.
 */
package com.syvonia.tool.arkadastakip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import backgroundservices.KonumService;
import backgroundservices.util.FriendsClient;
import com.facebook.Session;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import helper.SessionReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private static final List<String> photos = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, so clearFacebook can restore it after the
     * dashboard test shifts the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void reset() throws Exception {
        Session.setActiveSession(null);
        // Called before every test with no ids; the supporter test calls it again with one id.
        FriendsClient.grantForTest();
        photos.clear();
        // Picasso records the images asked for instead of fetching them
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(app).addRequestHandler(new RequestHandler() {
            public boolean canHandleRequest(Request request) {
                // Records and claims in one step: List.add returns true, so this handler accepts
                // every request, and load returning null produces no image.
                return photos.add(request.uri.toString());
            }

            public Result load(Request request, int networkPolicy) {
                return null;
            }
        }).build());
    }

    @After
    public void clearFacebook() {
        TimeZone.setDefault(zone);
        System.clearProperty("facebook.id");
        System.clearProperty("facebook.friends");
    }

    /**
     * With both providers off, the splash shows the location dialog, and its confirm button opens
     * the location settings and finishes the splash. A second launch then goes straight to
     * MainActivity without asking again.
     */
    @Test
    public void firstStartWithLocationOffAsksToTurnItOnOnlyOnce() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity splash = AppDriver.start(openingscreen.class);
        AppDriver.until(() -> ShadowDialog.getLatestDialog(), 8000);
        assertTrue(AppDriver.texts(splash).contains(app.getString(R.string.islocationenabled_dialogtitle)));
        click(app.getString(R.string.islocationenabled_dialog_confirmtext));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
        AppDriver.start(openingscreen.class);
        assertEquals(MainActivity.class, AppDriver.next(8000).getClass());
    }

    /**
     * Setting the installed versionCode to 0 makes any offered versionCode newer, so UpdateChecker
     * reports an update. Choosing quit closes the splash, and no further activity starts within 3
     * s.
     */
    @Test
    public void updateFoundOffersTheUpdateAndQuitCloses() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Activity splash = AppDriver.start(openingscreen.class);
        AppDriver.until(() -> ShadowDialog.getLatestDialog(), 8000);
        assertTrue(AppDriver.texts(splash).get(0).startsWith(app.getString(R.string.guncelleme_baslik)));
        click(app.getString(R.string.guncelleme_cikis));
        assertTrue(splash.isFinishing());
        assertNull(AppDriver.next(3000));
    }

    @Test
    public void dashboardShowsUserLocationCreditsPhotoAndFriendsAndAsksBeforeLeaving() throws Exception {
        // fb is the signed-in user's Facebook id, and friendFb belongs to a second registered
        // account that facebook.friends lists, so the dashboard can match one Facebook friend to
        // an account.
        String fb = AppDriver.newName("f"), friendFb = AppDriver.newName("f");
        AppDriver.post("tag", "register", "username", AppDriver.newName("fr"), "password", "pw1", "facebookid", friendFb);
        String name = signIn(fb);
        AppDriver.post("tag", "konumekle", "username", name, "enlem", "41", "boylam", "29", "lokasyon", "Moda Cd. 5", "accuracy", "9");
        System.setProperty("facebook.id", fb);
        System.setProperty("facebook.friends", friendFb + ":Ayse");
        Session.openActiveSession(Arrays.asList("user_friends"));
        // the relative time must hold at any hour: here the clock shows 12 o'clock
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (36 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + ":00"));
        // The zone set above has the offset (36 - UTC hour) % 24. At 10 UTC that gives GMT+2, and
        // at 13 UTC it gives GMT+23, both putting local time at 12.
        DashboardActivity d = AppDriver.start(DashboardActivity.class);
        // until returns as soon as the condition holds or 8 s pass, and the assertions below then
        // show which field wasn't ready.
        AppDriver.until(() -> text(d, R.id.lastupdatedinput).equals("Moda Cd. 5") && text(d, R.id.guncellemekrediinput).equals("100"), 8000);
        assertEquals("Moda Cd. 5", text(d, R.id.lastupdatedinput));
        // The location was posted moments earlier, so the elapsed time rounds down to zero
        // minutes.
        assertEquals("0 minutes ago", text(d, R.id.lastlocationinput));
        assertEquals("100", text(d, R.id.guncellemekrediinput));
        assertTrue(text(d, R.id.nickname).endsWith(name));
        assertEquals(View.VISIBLE, d.findViewById(R.id.fbshare).getVisibility());
        d.findViewById(R.id.fbshare).performClick();
        // The share click is checked through the first FacebookDialog log entry, which lists the
        // link, name, caption, picture and description.
        assertEquals("share link=http://share.example/app name=" + app.getString(R.string.fbshare_dialog_setname)
                + " caption=" + app.getString(R.string.fbshare_dialog_setcaption) + " picture=http://cdn.example/share.png description="
                + app.getString(R.string.fbshare_dialog_setdescription), ShadowLog.getLogsForTag("FacebookDialog").get(0).msg);
        // The large profile picture for fb must be requested through Picasso, where the handler
        // records it.
        assertTrue(AppDriver.until(() -> photos.contains("https://graph.facebook.com/" + fb + "/picture?type=large"), 8000));
        // The badge is found by its text 1, for the single matched friend. The pattern match
        // yields null for any other view type, which makes the next line fail.
        BadgeView badge = AppDriver.until(() -> find(d.getWindow().getDecorView(), "1"), 8000) instanceof BadgeView b ? b : null;
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.buttonfacebookarkadas).getVisibility());
        // billing answers unpaid: no supporter mark, ads stay
        assertNull(app.getSharedPreferences("arkadastakip", 0).getString("destek", null));
        // With billing answering unpaid, the ad view stays visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.adView).getVisibility());

        // About, then its tutorial button, must show text that mentions Picasso. The credit info
        // button shows its own dialog, which is closed with the about confirm text.
        d.findViewById(R.id.hakkinda).performClick();
        click(app.getString(R.string.dashboard_dialog_about_tutorial));
        assertTrue(String.join(" ", AppDriver.texts(d)).contains("Picasso"));
        d.findViewById(R.id.kontorbilgi).performClick();
        assertTrue(AppDriver.texts(d).contains("G\u00fcncelleme Kredisi nedir?"));
        click(app.getString(R.string.dashboard_dialog_about_confirm));
        // back asks first, even when the key's release reaches the dashboard
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The release is sent as well. Afterwards the logout question must show while the activity
        // is not yet finishing.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.texts(d).contains(app.getString(R.string.dashboard_logout_dialog_titletext)));
        assertFalse(d.isFinishing());
        // The logout dialog's confirm button carries the KonumService_dialogrefresh_confirm text,
        // and pressing it finishes the dashboard.
        click(app.getString(R.string.KonumService_dialogrefresh_confirm));
        assertTrue(d.isFinishing());

        // back on the dashboard: the location alarm runs at the session's interval, the mini app is not added again
        assertNull(alarm());
        // Finishing leaves no alarm scheduled. A new start schedules it again with 900000 ms, the
        // 15 minutes stored at registration.
        AppDriver.start(DashboardActivity.class);
        assertEquals(900000L, alarm().getIntervalMs());
        // After two dashboard starts there is still exactly one notification.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    /**
     * With only reset's grant, the support screen shows destek_yok. The announcements button
     * becomes visible only later, so the test waits before clicking it.
     */
    @Test
    public void supportAndAnnouncementsOpenFromTheDashboard() {
        signIn("0");
        DashboardActivity d = AppDriver.start(DashboardActivity.class);
        d.findViewById(R.id.destek).performClick();
        Activity support = AppDriver.next(3000);
        assertTrue(AppDriver.texts(support).contains(app.getString(R.string.destek_yok)));
        AppDriver.until(() -> d.findViewById(R.id.duyurular).getVisibility() == View.VISIBLE, 8000);
        d.findViewById(R.id.duyurular).performClick();
        assertTrue(AppDriver.texts(AppDriver.next(3000)).contains(app.getString(R.string.duyuru_metni)));
    }

    /**
     * Granting 10003, one of the five ids DestekActivity checks, makes this user a supporter: ads
     * are hidden, destek shows dashboard_addremove_text, and the support screen shows destek_var.
     * With Facebook id 0 and no location posted, the link button and the location error text show.
     */
    @Test
    public void supporterWithoutLocationOrFacebookSeesNoAdsAndTheLinkButton() {
        FriendsClient.grantForTest("10003");
        signIn("0");
        DashboardActivity d = AppDriver.start(DashboardActivity.class);
        AppDriver.until(() -> text(d, R.id.guncellemekrediinput).equals("100"), 8000);
        assertEquals(app.getString(R.string.dashboard_location_error), text(d, R.id.lastupdatedinput));
        assertEquals(View.VISIBLE, d.findViewById(R.id.buttonfacebooklink).getVisibility());
        assertEquals(app.getString(R.string.dashboard_addremove_text), text(d, R.id.destek));
        assertEquals(View.GONE, d.findViewById(R.id.adView).getVisibility());
        d.findViewById(R.id.destekbuton).performClick();
        assertTrue(AppDriver.texts(AppDriver.next(3000)).contains(app.getString(R.string.destek_var)));
    }

    /**
     * Registration's defaults are 15 minutes and 500 m, shown at seekbar positions 1 and 5. Moving
     * the bars to 3 and 8 must save 45 minutes as 2700000 ms and 800 m, both locally and on the
     * server. Unchecking the notification box must remove the alarm and stay unchecked on a new
     * settings screen.
     */
    @Test
    public void settingsShowAndSaveTheIntervalDistanceAndWarningChoice() throws Exception {
        String name = signIn("0");
        DashboardActivity d = dashboardAgain();
        shadowOf(d).clickMenuItem(R.id.action_ayarlar);
        Activity s = AppDriver.next(3000);
        assertEquals("15" + app.getString(R.string.settings_activity_minutes3), text(s, R.id.konumdb));
        assertEquals("500" + app.getString(R.string.settings_activity_meterstext), text(s, R.id.yakinlikdb));
        assertEquals(1, ((SeekBar) s.findViewById(R.id.konuminput)).getProgress());
        assertEquals(5, ((SeekBar) s.findViewById(R.id.yakinlikinput)).getProgress());
        ((SeekBar) s.findViewById(R.id.konuminput)).setProgress(3);
        ((SeekBar) s.findViewById(R.id.yakinlikinput)).setProgress(8);
        ((CheckBox) s.findViewById(R.id.guncellemenotif)).setChecked(false);
        // The alarm exists before saving, because dashboardAgain started the dashboard.
        assertNotNull(alarm());
        s.findViewById(R.id.buttonKaydet).performClick();
        assertTrue(AppDriver.until(() -> AppDriver.texts(s).contains(app.getString(R.string.seetingsactivity_dialog_savingcompleted)), 8000));
        assertEquals("2700000", new SessionReader(app).getUserDetails().get("guncelleme"));
        assertEquals("800", new SessionReader(app).getUserDetails().get("uzaklik"));
        assertNull(alarm());
        // A fresh login returns the stored user, which shows that the save reached the server.
        JSONObject user = AppDriver.post("tag", "login", "username", name, "password", "pw1").getJSONObject("user");
        assertEquals("2700000", user.getString("guncelleme"));
        assertEquals("800", user.getString("uzaklik"));
        Activity again = AppDriver.start(SettingsActivity.class);
        assertFalse(((CheckBox) again.findViewById(R.id.guncellemenotif)).isChecked());
    }

    /**
     * The friend is registered, then the two posts connect the users on the server, so getusers
     * for the friend returns this user's position. A GPS fix with the current time is set as the
     * last known location, so KonumService uses it without waiting.
     */
    @Test
    public void alarmAndRefreshShareTheLocationWithFriends() throws Exception {
        String name = signIn("0"), friend = AppDriver.newName("fr");
        String friendId = AppDriver.post("tag", "register", "username", friend, "password", "pw1", "facebookid", "")
                .getJSONObject("user").getString("uid");
        AppDriver.post("tag", "addfriend", "userid", new SessionReader(app).getUserDetails().get("uid"), "friendname", friend, "username", name);
        AppDriver.post("tag", "davetislem", "islem", "1", "friendname", name, "userid", friendId);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.5);
        fix.setLongitude(29.25);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        DashboardActivity d = dashboardAgain();
        // Sending the alarm's PendingIntent makes the app start KonumService, and
        // runStartedService then runs it.
        alarm().operation.send();
        runStartedService();
        // Polls konumson until the server answers success 1, because the upload finishes
        // asynchronously.
        JSONObject last = AppDriver.until(() -> {
            JSONObject r = AppDriver.post("tag", "konumson", "username", name);
            return "1".equals(r.optString("success")) ? r : null;
        }, 8000);
        // No geocoder address is found here, so lokasyon holds the coordinate text that
        // KonumService builds.
        assertEquals("41.5,29.25", last.getString("lokasyon"));
        JSONObject seen = AppDriver.post("tag", "getusers", "userid", friendId).getJSONArray("konumbilgisi").getJSONObject(0);
        assertEquals(name, seen.getString("username"));
        assertEquals("41.5", seen.getString("enlem"));
        // String.valueOf of the float accuracy 12 gives 12.0.
        assertEquals("12.0", seen.getString("accuracy"));

        shadowOf(d).clickMenuItem(R.id.action_refreshlocation);
        click(app.getString(R.string.KonumService_dialogrefresh_confirm));
        assertEquals(KonumService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * With no last known fix, the service waits for a single update. Idling 61 s passes the 60 s
     * timeout, so onFix(null) posts notification 7. With konumhatauyari set, the same run posts
     * nothing.
     */
    @Test
    public void withoutAFixTheServiceWarnsUnlessTurnedOff() {
        signIn("0");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        app.startService(new Intent(app, KonumService.class));
        runStartedService();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.konum_uyari_baslik),
                shadowOf(notifications).getNotification(7).extras.getString("android.title"));
        notifications.cancelAll();
        app.getSharedPreferences("arkadastakip", 0).edit().putString("konumhatauyari", "true").commit();
        app.startService(new Intent(app, KonumService.class));
        runStartedService();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** Registers a fresh user (with that Facebook id) and signs in as it; returns the name. */
    private String signIn(String fb) {
        // Uses the uid, uzaklik and guncelleme from the registration answer, so the session
        // matches the server. A failed request or a missing field becomes an AssertionError.
        try {
            String name = AppDriver.newName("me");
            JSONObject user = AppDriver.post("tag", "register", "username", name, "password", "pw1", "facebookid", fb).getJSONObject("user");
            new SessionReader(app).save(name, user.getString("uid"), user.getString("uzaklik"), user.getString("guncelleme"));
            return name;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The dashboard as on a later visit: its first-visit check done before. */
    private DashboardActivity dashboardAgain() {
        // Sets ilkgirismi2 to hayir in the Arkadas Takip preferences before starting, so the
        // dashboard opens past its first-visit check.
        app.getSharedPreferences("Arkadas Takip", 0).edit().putString("ilkgirismi2", "hayir").commit();
        return AppDriver.start(DashboardActivity.class);
    }

    private org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    /** Runs the service the app last started, as the system would. */
    private void runStartedService() {
        // Robolectric only records started services, so this builds KonumService from the recorded
        // intent and calls onStartCommand with flags 0 and start id 1. settle then lets the upload
        // callback run.
        Intent intent = AppDriver.until(() -> shadowOf(app).getNextStartedService(), 3000);
        assertEquals(KonumService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(KonumService.class, intent).create().startCommand(0, 1);
        AppDriver.settle(300);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(String text) {
        // Clicks the first visible view with exactly this text in the latest dialog. A missing
        // dialog or text throws NullPointerException.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        AppDriver.settle(300);
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, styled text included. The search is
        // depth-first in child order and skips invisible text views, but it still searches the
        // children of hidden groups.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
