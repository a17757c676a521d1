/*
 * Robolectric tests that drive the friends screens against the backend reached through
 * AppDriver.post, where each request names its action in a "tag" field. Each test first builds its
 * own state on the backend: it registers users, links them as friends or pending invitations, and
 * posts their locations. It then stores a session with SessionReader, starts an activity and waits
 * up to 8000 ms via AppDriver.until for expected texts. Pushes are read back from the static
 * ParsePush.sent list, and Facebook data comes from system properties and the active Session.
 * reset clears all of these before every test so tests stay independent.
 */
package com.syvonia.tool.arkadastakip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backgroundservices.tooleapactivities.TooleapUserlist;

import com.facebook.Session;
import com.parse.ParsePush;

import helper.SessionReader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The 2000dp-high screen lets the ListView lay out every row as a child, which getChildAt and the
 * adapter-count versus child-count check depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FriendsTest {
    /**
     * Static state outlives a test, so the push log, Facebook session and Facebook properties are
     * cleared before each one.
     */
    @Before
    public void reset() {
        ParsePush.sent.clear();
        // ShadowMediaPlayer needs media info for each data source it is given; this provider
        // answers every source with default info, so any sound the app plays does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Session.setActiveSession(null);
        System.clearProperty("facebook.id");
        System.clearProperty("facebook.friends");
    }

    @Test
    public void friendsListShowsEachFriendTheBadgeReloadsAndFilters() {
        // Longitude is fixed at 29.0 by at, so distance comes from latitude alone, with about 111
        // km per degree: bob at 0.005° is about 556 m away ("1,5 km'den yakın"), cem at 0.5° is
        // about 55 km away ("10 km'den uzak") and dan at 0° shows "300 m'den yakın".
        JSONObject me = user("l"), bob = user("b"), cem = user("c"), dan = user("d");
        friends(me, bob);
        friends(me, cem);
        act(me, bob, "3", "Bobby");
        act(me, bob, "2", "");
        at(me, "41.0");
        at(bob, "41.005");
        at(cem, "41.5");
        // Dan's pending invitation is what makes the badge read "1"; accepting it on the backend
        // below drops the badge to "0".
        invite(dan, me);
        signIn(me);
        UserList list = AppDriver.start(UserList.class);
        List<String> shown = AppDriver.until(() -> has(list, "Bobby"), 8000);
        assertTrue(shown.containsAll(List.of("Bobby", "Kadıköy, " + name(bob) + " 5/1", "1,5 km'den yakın",
                "Takip ediliyor", name(cem), "10 km'den uzak", "Takip edilmiyor")));
        assertTrue(shown.stream().anyMatch(t -> t.matches("[01] minutes? ago")));
        assertEquals("1", list.badgeButton.getText().toString());
        // Cem's row at position 1 is drawn into bob's followed row view, so this checks that a
        // recycled view does not keep the follow star.
        assertEquals(android.R.drawable.star_big_off, star(list.findViewById(R.id.list), 1, 0));
        AppDriver.post("tag", "davetislem", "islem", "1", "friendname", name(dan), "userid", uid(me));
        at(dan, "41.0");
        list.onRefresh();
        shown = AppDriver.until(() -> has(list, name(dan)), 8000);
        assertTrue(shown.containsAll(List.of("Bobby", name(cem), "300 m'den yakın")));
        assertEquals("0", list.badgeButton.getText().toString());
        list.searchView.setQuery("bob", false);
        // The lambda yields texts only once cem has vanished, so until waits for the "bob" filter
        // to apply.
        shown = AppDriver.until(() -> has(list, name(cem)) == null ? AppDriver.texts(list) : null, 8000);
        assertTrue(shown.contains("Bobby"));
        assertFalse(shown.contains(name(dan)));
    }

    @Test
    public void addFriendDialogSendsAnInvitation() {
        JSONObject me = user("a"), ann = user("n");
        signIn(me);
        UserList list = AppDriver.start(UserList.class);
        Dialog add = addFriend(list, name(ann));
        assertTrue(AppDriver.until(() -> has(list, "Davetin gönderildi."), 8000) != null);
        assertFalse(add.isShowing());
        assertEquals(1, ParsePush.sent.size());
        // The push is queried to the invited user's name, and its message ends with the sender's
        // name.
        assertEquals(name(ann), ParsePush.sent.get(0).query.where.get("username"));
        assertTrue(ParsePush.sent.get(0).message.endsWith(name(me)));
        assertTrue(AppDriver.post("tag", "gelendavetler", "userid", uid(ann)).toString().contains(name(me)));
    }

    @Test
    public void friendActionsReachTheBackendForTheChosenFriend() {
        // Cem is befriended before bob, and the context actions below target position 1, which is
        // bob's row, while cem's entry is checked afterwards as the control.
        JSONObject me = user("m"), bob = user("b"), cem = user("c");
        friends(me, cem);
        friends(me, bob);
        at(cem, "41.0");
        at(bob, "41.0");
        signIn(me);
        UserList list = AppDriver.start(UserList.class);
        AppDriver.until(() -> has(list, name(bob)), 8000);
        context(list, R.id.arkadastakip, 1);
        assertTrue(AppDriver.until(() -> friend(me, bob).contains("\"takip\":\"1\""), 8000));
        context(list, R.id.arkadasnick, 1);
        AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nick).getView()).setText("Bobo");
        nick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.until(() -> friend(me, bob).contains("\"nickname\":\"Bobo\""), 8000));
        context(list, R.id.arkadaskonumguncelle, 1);
        // Asking for a friend's location update costs one credit, so a fresh user is expected to
        // drop to "99".
        assertTrue(AppDriver.until(() -> credits(me).equals("99"), 8000));
        assertTrue(AppDriver.texts(list).contains(list.getString(R.string.userlist_konumguncelle_bilgi)));
        assertEquals(name(bob), ParsePush.sent.get(0).query.where.get("username"));
        // Setting credits to 0 makes the second request show the out-of-credits message without
        // sending a second push.
        AppDriver.post("tag", "kontorguncelle", "kontor", "0", "username", name(me));
        context(list, R.id.arkadaskonumguncelle, 1);
        assertTrue(AppDriver.until(() -> has(list, "Maalesef kredin kalmamış :("), 8000) != null);
        assertEquals(1, ParsePush.sent.size());
        context(list, R.id.arkadassil, 1);
        confirm();
        assertTrue(AppDriver.until(() -> friend(me, bob).isEmpty(), 8000));
        assertFalse(friend(me, cem).isEmpty());
    }

    @Test
    public void invitationsFromTheBadgeAreAcceptedOrRejected() {
        // Ann's prefix holds a comma, which her name carries through the invitation rows.
        JSONObject me = user("i"), ann = user("n,"), bob = user("b");
        invite(ann, me);
        invite(bob, me);
        signIn(me);
        UserList list = AppDriver.start(UserList.class);
        shadowOf(list).clickMenuItem(R.id.badge);
        InvitationsActivity invitations = (InvitationsActivity) AppDriver.next(8000);
        assertTrue(AppDriver.until(() -> has(invitations, name(bob)), 8000).contains(name(ann)));
        // Position 0 is ann's invitation; accepting it makes getusers succeed for both users.
        context(invitations, R.id.davetkabul, 0);
        assertTrue(AppDriver.until(() -> has(invitations, "İşlem tamamlandı."), 8000) != null);
        ListView rows = invitations.findViewById(R.id.list);
        assertEquals(rows.getAdapter().getCount(), rows.getChildCount());
        assertEquals("1", AppDriver.post("tag", "getusers", "userid", uid(me)).optString("success"));
        assertEquals("1", AppDriver.post("tag", "getusers", "userid", uid(ann)).optString("success"));
        // Confirming the result dialog starts a fresh InvitationsActivity listing only the
        // remaining invitations.
        confirm();
        InvitationsActivity rest = (InvitationsActivity) AppDriver.next(8000);
        assertTrue(AppDriver.until(() -> has(rest, name(bob)), 8000) != null);
        assertFalse(AppDriver.texts(rest).contains(name(ann)));
        context(rest, R.id.davetiptal, 0);
        assertTrue(AppDriver.until(() -> has(rest, "İşlem tamamlandı."), 8000) != null);
        // After bob's invitation is rejected, getusers for bob reports "0".
        assertEquals("0", AppDriver.post("tag", "getusers", "userid", uid(bob)).optString("success"));
        confirm();
        InvitationsActivity none = (InvitationsActivity) AppDriver.next(8000);
        assertTrue(AppDriver.until(() -> has(none, "Bekleyen davetin yok."), 8000) != null);
    }

    @Test
    public void facebookFriendsOnTheAppAreListedAndInvited() {
        // nanoTime makes the Facebook ids unique, so no user registered in an earlier run matches
        // them.
        String id = String.valueOf(System.nanoTime());
        JSONObject me = user("g", id + "0"), ann = user("n", id + "1"), cem = user("c", id + "2");
        friends(me, cem);
        System.setProperty("facebook.id", id + "0");
        // Entries are "id:name" pairs: id+1 is ann, id+2 is cem who is already a friend, and id+3
        // belongs to no registered user, so only ann should be listed.
        System.setProperty("facebook.friends", id + "1:Ann Fb," + id + "2:Cem Fb," + id + "3:Off App");
        Session.openActiveSession(List.of("user_friends"));
        signIn(me);
        FacebookFriendsList fb = AppDriver.start(FacebookFriendsList.class);
        List<String> shown = AppDriver.until(() -> has(fb, name(ann)), 8000);
        assertTrue(shown.contains("Ann Fb"));
        assertFalse(shown.contains(name(cem)) || shown.contains("Off App"));
        fb.friendsList.getChildAt(0).findViewById(R.id.arkadasekle).performClick();
        confirm();
        assertTrue(AppDriver.until(() -> has(fb, "Davetin gönderildi."), 8000) != null);
        assertEquals(name(ann), ParsePush.sent.get(0).query.where.get("username"));
        assertTrue(AppDriver.post("tag", "gelendavetler", "userid", uid(ann)).toString().contains(name(me)));
    }

    @Test
    public void miniAppNotificationOpensTheFloatingFriendsList() throws Exception {
        JSONObject me = user("t"), bob = user("b"), cem = user("c");
        friends(me, bob);
        friends(me, cem);
        act(me, cem, "2", "");
        at(cem, "41.0");
        at(me, "41.0");
        // Bob at 0.05° of latitude is about 5.6 km away, hence "10 km'den yakın", and his row
        // comes first at position 0.
        at(bob, "41.05");
        signIn(me);
        AppDriver.start(DashboardActivity.class);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            if (shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName().endsWith("TooleapUserlist")) {
                n.contentIntent.send();
            }
        }
        TooleapUserlist mini = (TooleapUserlist) AppDriver.next(8000);
        List<String> shown = AppDriver.until(() -> has(mini, name(bob)), 8000);
        assertTrue(shown.containsAll(List.of("Kadıköy, " + name(bob) + " 5/1", "10 km'den yakın", "Takip edilmiyor")));
        assertTrue(shown.stream().anyMatch(t -> t.matches("[01] minutes? ago")));
        View row = ((ListView) mini.findViewById(R.id.list)).getChildAt(0);
        row.findViewById(R.id.showlastonmap).performClick();
        Intent solo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HaritaLastSolo.class.getName(), solo.getComponent().getClassName());
        assertEquals("41.05", solo.getStringExtra("enlem"));
        row.findViewById(R.id.showallonmap).performClick();
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HaritaLastAll.class.getName(), all.getComponent().getClassName());
        assertEquals(name(bob), all.getStringExtra("username"));
        // Bob's unfollowed row is drawn into cem's followed row view and must show the off star.
        assertEquals(android.R.drawable.star_big_off, star(mini.findViewById(R.id.list), 0, 1));
    }

    @Test
    public void facebookFriendsListLeavesNoLoadingDialogWhenThereIsNothingToList() {
        signIn(user("h"));
        AppDriver.start(FacebookFriendsList.class);
        assertTrue(AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000));
        Session.openActiveSession(List.of("user_friends"));
        AppDriver.start(FacebookFriendsList.class);
        assertTrue(AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000));
        System.setProperty("facebook.id", String.valueOf(System.nanoTime()));
        System.setProperty("facebook.friends", System.nanoTime() + ":Off App");
        Session.openActiveSession(List.of("user_friends"));
        AppDriver.start(FacebookFriendsList.class);
        assertTrue(AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000));
    }

    @Test
    public void addFriendRefusesBadNamesAndShowsTheBackendsErrors() {
        JSONObject me = user("e"), ann = user("n");
        invite(me, ann);
        signIn(me);
        UserList list = AppDriver.start(UserList.class);
        // Each pair is an input and the error it must put on the field: blank, the user's own
        // name, 4 characters and 21 characters.
        Object[][] bad = {{" ", R.string.userlist_addfirend_error}, {name(me), R.string.userlist_dialog_friendnameselfitisyou},
                {"abcd", R.string.userlist_usernamelength}, {"abcdefghijklmnopqrstu", R.string.userlist_usernamelength}};
        for (Object[] name : bad) {
            Dialog add = addFriend(list, (String) name[0]);
            assertEquals(list.getString((Integer) name[1]), ((EditText) add.findViewById(R.id.txtaddFriend)).getError().toString());
            assertTrue(add.isShowing());
        }
        addFriend(list, AppDriver.newName("zz"));
        assertTrue(AppDriver.until(() -> has(list, "Bu kullanıcı adıyla kimse bulunamadı."), 8000) != null);
        addFriend(list, name(ann));
        assertTrue(AppDriver.until(() -> has(list, "Bu kişi zaten ekli ya da davetin henüz kabul edilmedi."), 8000) != null);
        // Neither rejected nor failed additions may send a push.
        assertEquals(0, ParsePush.sent.size());
    }

    @Test
    public void friendsListWithoutFriendsOrSharedLocationsSaysSo() {
        JSONObject me = user("o"), bob = user("b"), ann = user("n");
        signIn(me);
        UserList alone = AppDriver.start(UserList.class);
        assertTrue(AppDriver.until(() -> has(alone, "Henüz arkadaşın yok."), 8000) != null);
        assertEquals(View.VISIBLE, alone.findViewById(R.id.arkadasyoktext).getVisibility());
        friends(me, bob);
        invite(ann, me);
        UserList list = AppDriver.start(UserList.class);
        assertTrue(AppDriver.until(() -> has(list, list.getString(R.string.userlist_dialog_listerror_konumbilgisiyollayanarkadasyok)), 8000) != null);
        confirm();
        assertEquals(InvitationsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The follow star's drawable once the row view of recycled is reused for the row at position, as scrolling does. */
    static int star(ListView rows, int position, int recycled) {
        View row = rows.getAdapter().getView(position, rows.getChildAt(recycled), rows);
        return shadowOf(((ImageView) row.findViewById(R.id.takipicon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the add-friend dialog from the menu, types name and presses OK, then returns the
     * dialog so callers can inspect its field error and whether it stayed open.
     */
    static Dialog addFriend(UserList list, String name) {
        shadowOf(list).clickMenuItem(R.id.action_addfriend);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.txtaddFriend)).setText(name);
        add.findViewById(R.id.addFriendOK).performClick();
        return add;
    }

    /** Selects the context menu item of the row at position, as a long press would. */
    static void context(Activity activity, int id, int position) {
        activity.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The target view is left null, and the position doubles as the row id.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    /** Clicks the latest dialog's last button (a SweetAlertDialog's confirm). */
    static void confirm() {
        lastButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
    }

    /**
     * Depth-first search in which each later Button found replaces the earlier one, so the last
     * Button in tree order wins; returns null when the tree has none.
     */
    static Button lastButton(View view) {
        Button last = view instanceof Button ? (Button) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = lastButton(((ViewGroup) view).getChildAt(i));
            last = button != null ? button : last;
        }
        return last;
    }

    /** The backend's list entry of friend in user's friends list, or "". */
    static String friend(JSONObject user, JSONObject friend) {
        // The getusers response lists the user's friends under "konumbilgisi", and the entry is
        // matched by username; returning "" when no entry matches lets callers check a deletion
        // with isEmpty.
        JSONArray all = AppDriver.post("tag", "getusers", "userid", uid(user)).optJSONArray("konumbilgisi");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.optJSONObject(i).optString("username").equals(name(friend))) {
                return all.optJSONObject(i).toString();
            }
        }
        return "";
    }

    static String credits(JSONObject user) {
        // Reads the user's remaining credits from the "kontor" field of the facebooklinkcheck
        // response.
        return AppDriver.post("tag", "facebooklinkcheck", "username", name(user)).optString("kontor");
    }

    static JSONObject user(String prefix) {
        return user(prefix, "");
    }

    static JSONObject user(String prefix, String facebookId) {
        // Registers a user named by AppDriver.newName from the prefix plus "f" and returns the
        // response's "user" object, which the other helpers read "name" and "uid" from.
        return AppDriver.post("tag", "register", "username", AppDriver.newName(prefix + "f"), "password", "pw", "facebookid", facebookId)
                .optJSONObject("user");
    }

    static void invite(JSONObject from, JSONObject to) {
        AppDriver.post("tag", "addfriend", "userid", uid(from), "friendname", name(to), "username", name(from));
    }

    static String name(JSONObject user) {
        return user.optString("name");
    }

    static String uid(JSONObject user) {
        return user.optString("uid");
    }

    static void friends(JSONObject a, JSONObject b) {
        invite(a, b);
        // The invitation is accepted from b's side (islem "1"), which makes the two users friends.
        AppDriver.post("tag", "davetislem", "islem", "1", "friendname", name(a), "userid", uid(b));
    }

    static void act(JSONObject a, JSONObject b, String islem, String nickname) {
        AppDriver.post("tag", "arkadasislem", "islem", islem, "friendname", name(b), "username", name(a), "nickname", nickname);
    }

    static void at(JSONObject u, String enlem) {
        // The "lokasyon" text is what the list rows display, so tests assert on "Kadıköy, <name>
        // 5/1".
        AppDriver.post("tag", "konumekle", "username", name(u), "enlem", enlem, "boylam", "29.0",
                "lokasyon", "Kadıköy, " + name(u) + " 5/1", "accuracy", "10");
    }

    static void signIn(JSONObject u) {
        // The session holds the name, uid and the registration response's "uzaklik" and
        // "guncelleme" values, so started activities load this user's data.
        new SessionReader(RuntimeEnvironment.getApplication()).save(name(u), uid(u), u.optString("uzaklik"), u.optString("guncelleme"));
    }

    /**
     * Returns every visible text when text is among them and null otherwise, which until and the
     * != null checks rely on.
     */
    static List<String> has(Activity activity, String text) {
        List<String> texts = AppDriver.texts(activity);
        return texts.contains(text) ? texts : null;
    }
}
