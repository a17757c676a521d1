/*
 * Robolectric tests for the friends-map screens. Each test seeds the backend through
 * AppDriver.post (register, friend request, accepted invitation, shared locations) and saves a
 * session with SessionReader. It then opens HaritaActivity, HaritaLastSolo or HaritaLastAll and
 * inspects the resulting GoogleMap. Seeding comes before signIn and the screen's start; later
 * changes are picked up by posting again and calling onStart through Instrumentation. map() waits
 * for a marker count and then demands it exactly, marker() finds a friend's marker by the title
 * text before the first '|', and window() reads the info window's four fields in a fixed order.
 * TextCanvas lets marker icons be read as text, MainThreadMap makes getMap fail off the main
 * thread, and NoPlayServices is switched on for one test only.
 */
package com.syvonia.tool.arkadastakip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import helper.SessionReader;

/**
 * instrumentedPackages makes Robolectric instrument the com.google.android.gms classes, which the
 * MapFragment and GooglePlayServicesUtil shadows need in order to take effect; the two shadows
 * listed here apply to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapsTest.TextCanvas.class, MapsTest.MainThreadMap.class}, instrumentedPackages = "com.google.android.gms")
public class MapsTest {
    /** Writes the text drawn on a bitmap into the bitmap's description, so a test can read a marker icon's number. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        @Implementation
        protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            // Only the drawn range counts: drawing "12" with start 1 and end 2 appends "text:2".
            // Appending keeps earlier draws, so the history test checks only the end of the
            // description for the marker's number.
            appendDescription("text:" + text.subSequence(start, end));
        }
    }

    /** As the maps API has it, the map is had on the main thread alone. */
    @Implements(MapFragment.class)
    public static class MainThreadMap {
        /**
         * The fragment this shadow belongs to; getMap below reads its field named map back by
         * reflection.
         */
        @RealObject
        MapFragment real;

        @Implementation
        public GoogleMap getMap() {
            // Screen code that asks for the map from a worker thread fails the test with this
            // exception.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Not on the main thread");
            }
            return ReflectionHelpers.getField(real, "map");
        }
    }

    /** Google Play services wants an update. */
    @Implements(GooglePlayServicesUtil.class)
    public static class NoPlayServices {
        @Implementation
        public static int isGooglePlayServicesAvailable(android.content.Context context) {
            // The last test expects this same value in the logged message "not available: 2".
            return 2;
        }
    }

    /** Registers a user; returns the register answer's user object. */
    private static JSONObject register(String prefix) throws Exception {
        // The user object holds the name, uid, uzaklik and guncelleme that signIn saves; newName
        // builds the username from the given prefix.
        return AppDriver.post("tag", "register", "username", AppDriver.newName(prefix), "password", "pw").getJSONObject("user");
    }

    /** Registers a friend of me who shared the given locations ("enlem,boylam,lokasyon,accuracy"); returns the name. */
    private static String friend(JSONObject me, String... locs) throws Exception {
        String name = register("mf").getString("name");
        // The invitation goes from me to the friend, so the accepting call that follows names the
        // friend as username and me as friendname, with islem 1.
        AppDriver.post("tag", "addfriend", "username", me.getString("name"), "friendname", name);
        AppDriver.post("tag", "davetislem", "username", name, "friendname", me.getString("name"), "islem", "1");
        // Locations are posted in the given order, and the screens show the last one as the
        // friend's current place: in the first test, friend a's 41.0,29.0 counts and 39.5,28.5
        // does not.
        for (String l : locs) {
            // This is a plain comma split, so an address may not contain a comma;
            // "39.5,28.5,Eski,3" gives enlem 39.5, boylam 28.5, lokasyon Eski and accuracy 3.
            String[] f = l.split(",");
            AppDriver.post("tag", "konumekle", "username", name, "enlem", f[0], "boylam", f[1], "lokasyon", f[2], "accuracy", f[3]);
        }
        return name;
    }

    private static void signIn(JSONObject u) throws Exception {
        new SessionReader(RuntimeEnvironment.getApplication()).save(u.getString("name"), u.getString("uid"), u.getString("uzaklik"), u.getString("guncelleme"));
    }

    private static GoogleMap map(Activity a, int markers) {
        // getMap runs through the MainThreadMap shadow, so this helper has to be called on the
        // main looper's thread.
        GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // Waits up to 8000 ms for at least the expected count. The assertion after it then rejects
        // a screen that added too many, such as stale markers left beside fresh ones. With 0 the
        // wait ends at once.
        AppDriver.until(() -> map.getMarkers().size() >= markers, 8000);
        assertEquals(markers, map.getMarkers().size());
        return map;
    }

    private static Marker marker(GoogleMap map, String name) {
        for (Marker m : map.getMarkers()) {
            // Titles are '|'-separated with the name first; matching the name plus '|' keeps a
            // name from matching a longer name that starts with it.
            if (m.getTitle().startsWith(name + "|")) {
                return m;
            }
        }
        throw new AssertionError(name);
    }

    /** The info window's texts: name, time, address, accuracy. */
    private static List<String> window(Marker m) {
        View v = m.showInfoWindow();
        List<String> t = new ArrayList<>();
        // Result order is 0 name, 1 time, 2 address, 3 accuracy, which the tests' get(0) to get(3)
        // rely on.
        for (int id : new int[] {R.id.lastlocationinput, R.id.lastupdatedinput, R.id.adressinput, R.id.accuracyinput}) {
            t.add(((TextView) v.findViewById(id)).getText().toString());
        }
        return t;
    }

    private static void assertAt(double lat, double lng, LatLng p) {
        // A tolerance of 1e-6 degrees absorbs double rounding after the coordinates have travelled
        // as text.
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lng, p.longitude, 1e-6);
    }

    /** Opens the friends list and clicks the first item's map button. */
    private static Activity fromList(int button) {
        ListView list = AppDriver.start(UserList.class).findViewById(R.id.list);
        // until returns the first row once the list has one. Only that row is used, so callers set
        // up exactly one friend.
        View item = AppDriver.until(() -> list.getChildAt(0), 8000);
        item.findViewById(button).performClick();
        return AppDriver.next(8000);
    }

    @Test
    public void friendsMapShowsEachFriendsLastLocationAndOpensDirections() throws Exception {
        JSONObject me = register("mp");
        String a = friend(me, "39.5,28.5,Eski,3", "41.0,29.0,Kadikoy,12.7");
        String b = friend(me, "40.0,30.0,Bursa,5");
        signIn(me);
        AppDriver.start(DashboardActivity.class).findViewById(R.id.buttonArkadaslarimiGoster).performClick();
        Activity h = AppDriver.next(8000);
        assertEquals(HaritaActivity.class, h.getClass());
        GoogleMap map = map(h, 4); // an icon and a photo marker for each friend
        // The camera centres between the friends' latest points: latitudes 41.0 and 40.0 give
        // 40.5, and longitudes 29.0 and 30.0 give 29.5. Friend a's older 39.5,28.5 plays no part.
        assertAt(40.5, 29.5, map.getCameraTarget());
        String[] title = marker(map, a).getTitle().split("\\|");
        // The title carries four '|'-separated parts; the second is the time the info window
        // shows.
        assertEquals(4, title.length);
        List<String> shown = window(marker(map, a));
        assertEquals(a, shown.get(0));
        assertEquals(title[1], shown.get(1));
        assertTrue(shown.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Kadikoy", shown.get(2));
        // Accuracy is cut, not rounded: 12.7 shows as 12, and 7.9 in the single-location test
        // shows as 7.
        assertEquals("12 metre", shown.get(3));
        assertEquals("Bursa", window(marker(map, b)).get(2));
        // Clicking b's info window asks for directions to b's latest point, 40.0,30.0, as a VIEW
        // intent with daddr set.
        map.clickInfoWindow(marker(map, b));
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?&daddr=40.0,30.0", directions.getDataString());
        // back on the map, it shows where the friends are now
        AppDriver.post("tag", "konumekle", "username", b, "enlem", "40.2", "boylam", "30.2", "lokasyon", "Yalova", "accuracy", "5");
        // Calling onStart again stands for returning to the screen; the map has to refetch in the
        // same activity.
        new Instrumentation().callActivityOnStart(h);
        assertTrue(AppDriver.until(() -> marker(map, b).getTitle().contains("|Yalova|"), 8000));
        // Two markers per friend for two friends; anything left over from the first fetch would
        // raise the count.
        assertEquals(4, map.getMarkers().size()); // and no more the earlier fetch's markers
    }

    @Test
    public void friendsMapWithoutSharedLocationSaysSo() throws Exception {
        JSONObject me = register("mn");
        // This friend posts no location at all.
        friend(me);
        signIn(me);
        Activity h = AppDriver.start(HaritaActivity.class);
        AppDriver.until(() -> AppDriver.texts(h).contains(h.getString(R.string.haritaactivity_nosharedlocation)), 8000);
        assertTrue(AppDriver.texts(h).contains(h.getString(R.string.haritaactivity_nosharedlocation)));
        // map with 0 returns without waiting, so the message wait above is what lets the fetch
        // finish first.
        assertEquals(0, map(h, 0).getMarkers().size());
    }

    @Test
    public void lastLocationShowsTheFriendAtTheGivenPoint() throws Exception {
        JSONObject me = register("ms");
        // The dotted capital İ in the address checks that non-ASCII text reaches the info window
        // unchanged.
        String a = friend(me, "38.25,27.125,Alsancak İzmir,7.9");
        signIn(me);
        // The list row's showlastonmap button opens the single-friend screen.
        Activity s = fromList(R.id.showlastonmap);
        assertEquals(HaritaLastSolo.class, s.getClass());
        GoogleMap map = map(s, 2);
        assertAt(38.25, 27.125, map.getCameraTarget());
        assertEquals(14f, map.getCameraZoom(), 0);
        assertAt(38.25, 27.125, marker(map, a).getPosition());
        List<String> shown = window(marker(map, a));
        assertEquals(a, shown.get(0));
        // The shown time must equal the zaman extra the list put into the intent.
        assertEquals(s.getIntent().getStringExtra("zaman"), shown.get(1));
        assertTrue(shown.get(1).length() > 0);
        assertEquals("Alsancak İzmir", shown.get(2));
        assertEquals("7 metre", shown.get(3));
    }

    @Test
    public void historyShowsANumberedMarkerForEachLocation() throws Exception {
        JSONObject me = register("mh");
        // Three points in order. The third breaks the 2-degree longitude step (26.0 rather than
        // 24.0), so the camera check can tell a box centre from a mean.
        String f = friend(me, "10.0,20.0,A,1", "12.0,22.0,B,2", "14.0,26.0,C,3");
        signIn(me);
        Activity all = fromList(R.id.showallonmap);
        assertEquals(HaritaLastAll.class, all.getClass());
        GoogleMap map = map(all, 3);
        // This is the centre of the bounding box: latitudes 10 to 14 give 12.0, longitudes 20 to
        // 26 give 23.0; a mean of the longitudes would give about 22.67.
        assertAt(12.0, 23.0, map.getCameraTarget());
        for (int i = 0; i < 3; i++) {
            Marker m = map.getMarkers().get(i);
            // Markers come in posting order: i=0 at 10,20, i=1 at 12,22, i=2 at 14,26.
            assertAt(10.0 + 2 * i, i < 2 ? 20.0 + 2 * i : 26.0, m.getPosition());
            // The icon bitmap's description holds what TextCanvas recorded, so the first
            // location's icon ends with text:1.
            String icon = ((ShadowBitmap) Shadow.extract(m.getIcon().source)).getDescription();
            assertTrue(icon, icon.endsWith("text:" + (i + 1)));
        }
        // back on the screen after the friend shared once more: each location once
        AppDriver.post("tag", "konumekle", "username", f, "enlem", "16.0", "boylam", "28.0", "lokasyon", "D", "accuracy", "4");
        new Instrumentation().callActivityOnStart(all);
        // Exactly 4, so a refetch that kept the first three markers beside the new four (7) fails.
        map(all, 4);
    }

    @Test
    @Config(shadows = NoPlayServices.class)
    public void lastLocationWithoutPlayServicesShowsTheError() {
        // Only onCreate has run at this point, so mCalled shows whether onCreate called through to
        // the super class even when Play services are unavailable.
        ActivityController<HaritaLastSolo> c = Robolectric.buildActivity(HaritaLastSolo.class).create();
        assertTrue(ReflectionHelpers.<Boolean>getField(c.get(), "mCalled")); // as the system checks after onCreate
        // The rest of the lifecycle must run without throwing after the error.
        c.start().resume().pause().stop().destroy();
        // The first line logged under that tag carries the status the NoPlayServices shadow
        // returned.
        assertEquals("not available: 2", ShadowLog.getLogsForTag("GooglePlayServicesUtil").get(0).msg);
    }
}
