/*
 * Robolectric tests of getting into and out of the app: password login, the register form and its
 * checks, and Facebook sign-in with its one-more-step registration form. They also cover linking
 * Facebook to an existing account from the dashboard, and logging out or stopping location
 * sharing. Accounts are made and checked directly through AppDriver.post, while the app's saved
 * session is read with SessionReader and RegistrationApi. A Facebook identity is chosen by setting
 * the facebook.id system property before an authButton is clicked; reset() clears it and the
 * static active Session. Dialog answers go through dialogButton, which picks buttons by position,
 * and each screen change is read with AppDriver.next, waiting up to 8000 ms.
 */
package com.syvonia.tool.arkadastakip;

import static com.syvonia.tool.arkadastakip.AppDriver.newName;
import static com.syvonia.tool.arkadastakip.AppDriver.next;
import static com.syvonia.tool.arkadastakip.AppDriver.post;
import static com.syvonia.tool.arkadastakip.AppDriver.start;
import static com.syvonia.tool.arkadastakip.AppDriver.texts;
import static com.syvonia.tool.arkadastakip.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;

import helper.RegistrationApi;
import helper.SessionReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2, 3, 4, 6 and 18: log in, register, Facebook sign-in and registration, link Facebook, log out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Running both before and after each test means a test neither inherits nor leaves behind
     * static state that a failed test did not clean up.
     */
    @Before
    @After
    public void reset() {
        Session.setActiveSession(null);
        System.clearProperty("facebook.id");
    }

    private String s(int id) {
        return app.getString(id);
    }

    /**
     * Asserts that the server took the account, so a refused registration fails the test here;
     * tests pass "" for an account with no Facebook id.
     */
    private static String register(String prefix, String facebookId) {
        String name = newName(prefix);
        assertEquals(1, post("tag", "register", "username", name, "password", "sifre1", "facebookid", facebookId).optInt("success"));
        return name;
    }

    /**
     * The nanosecond clock gives an id that earlier tests in the same run are unlikely to have
     * registered.
     */
    private static String fbId() {
        return String.valueOf(System.nanoTime());
    }

    private String sessionName() {
        // This is null when nothing has been saved, which the wrong-password and taken-name tests
        // assert.
        return new SessionReader(app).getUserDetails().get("name");
    }

    /**
     * Waits up to 8000 ms and returns whether the text appeared, so callers wrap it in assertTrue.
     */
    private static boolean shows(Activity a, String text) {
        return until(() -> texts(a).contains(text), 8000);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // Returns null when no error is set, so a case that raised no error fails its equality
        // check against the expected message.
        return e == null ? null : e.toString();
    }

    /** Clicks the latest dialog's confirm button (its last) or cancel button (its first). */
    private static void dialogButton(boolean confirm) {
        List<Button> buttons = new ArrayList<>();
        buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttons);
        // Buttons are gathered depth first in layout order; with a single button, confirm and
        // cancel both press it.
        buttons.get(confirm ? buttons.size() - 1 : 0).performClick();
    }

    private static void buttons(View v, List<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        // Recurses through every child, so buttons nested inside panels are found too.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
    }

    /** MainActivity's Facebook button signs in as that id; LoginFacebookActivity opens. */
    private static Activity facebookSignIn(String id) {
        // Set before the click; every Facebook sign-in here chooses its id this way, and reset()
        // clears it afterwards.
        System.setProperty("facebook.id", id);
        start(MainActivity.class).findViewById(R.id.authButton).performClick();
        Activity login = next(8000);
        assertEquals(LoginFacebookActivity.class, login.getClass());
        return login;
    }

    private void signIn(String name) throws Exception {
        JSONObject u = post("tag", "login", "username", name, "password", "sifre1").getJSONObject("user");
        new SessionReader(app).save(u.getString("name"), u.getString("uid"), u.getString("uzaklik"), u.getString("guncelleme"));
    }

    /** A Facebook user signed in, on the dashboard's second start (the first sets the location alarm up for later starts). */
    private DashboardActivity sharingDashboard() {
        String fb = fbId();
        register("lg", fb);
        // The id is already registered, so sign-in skips the one-more-step form and goes straight
        // to the dashboard.
        facebookSignIn(fb);
        assertEquals(DashboardActivity.class, next(8000).getClass());
        DashboardActivity dash = start(DashboardActivity.class);
        // The logout tests need an alarm scheduled here to show that signing out cancels it.
        assertFalse(alarms().isEmpty());
        return dash;
    }

    private List<?> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private void assertSignedOutOnLoginScreen() {
        // Signed out means all four checks hold at once: no saved login, a closed Facebook
        // session, no scheduled alarm, and the login screen next. getActiveSession must not be
        // null here, so a Facebook session has to have existed.
        assertFalse(new RegistrationApi().isUserLoggedIn(app));
        assertTrue(Session.getActiveSession().isClosed());
        assertTrue(alarms().isEmpty());
        assertEquals(MainActivity.class, next(8000).getClass());
    }

    @Test
    public void logInOpensTheDashboardWithTheSessionSaved() {
        String name = register("li", "");
        MainActivity main = start(MainActivity.class);
        // editText holds the username, editText2 the password, and button submits.
        type(main, R.id.editText, name);
        type(main, R.id.editText2, "sifre1");
        main.findViewById(R.id.button).performClick();
        assertEquals(DashboardActivity.class, next(8000).getClass());
        // The name comes back from the saved session, so the login stored it before opening the
        // dashboard.
        assertEquals(name, sessionName());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndClearsBothFields() {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.editText, register("lw", ""));
        type(main, R.id.editText2, "yanlis1");
        main.findViewById(R.id.button).performClick();
        assertTrue(shows(main, s(R.string.mainactiviy_login_error_usernameorpassword)));
        assertEquals("", ((EditText) main.findViewById(R.id.editText)).getText().toString());
        assertEquals("", ((EditText) main.findViewById(R.id.editText2)).getText().toString());
        // No session was saved for the failed attempt.
        assertNull(sessionName());
    }

    @Test
    public void registerFromTheLoginScreenOpensTheDashboard() {
        // The register link is found as the fourth child (index 3) of the login button's parent,
        // so reordering that layout breaks this test.
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.button).getParent()).getChildAt(3).performClick();
        Activity reg = next(8000);
        String name = newName("rg");
        type(reg, R.id.inputNick, name);
        type(reg, R.id.inputPassword, "sifre1");
        type(reg, R.id.inputPasswordcheck, "sifre1");
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue(shows(reg, s(R.string.register_toast_completed)));
        // Confirming the completion dialog is what opens the dashboard.
        dialogButton(true);
        assertEquals(DashboardActivity.class, next(8000).getClass());
        assertEquals(name, sessionName());
        // The server's own login accepts the new account, so the form really created it with the
        // typed password.
        assertEquals(1, post("tag", "login", "username", name, "password", "sifre1").optInt("success"));
    }

    @Test
    public void registerChecksNamePasswordAndMatchAndRefusesATakenName() {
        UserRegister reg = start(UserRegister.class);
        int nick = R.id.inputNick, pass = R.id.inputPassword, check = R.id.inputPasswordcheck;
        // Columns are username, password, password again, the field expected to carry the error,
        // and the expected message. Lengths 4 and 16 are refused for both name and password, while
        // the 6-character "abcdef" and "sifre1" pass. A space and the Turkish ş are refused in the
        // name, and a mismatch is flagged on the check field.
        Object[][] cases = {
                {"abcd", "sifre1", "sifre1", nick, R.string.userregister_inputnickerror},
                {"abcdefghijklmnop", "sifre1", "sifre1", nick, R.string.userregister_inputnickerror},
                {"abc defg", "sifre1", "sifre1", nick, R.string.userregister_inputnickerror},
                {"agaclarş", "sifre1", "sifre1", nick, R.string.userregister_inputtext_turkish},
                {"abcdef", "abcd", "abcd", pass, R.string.userregister_inputpassworderror},
                {"abcdef", "abcdefghijklmnop", "abcdefghijklmnop", pass, R.string.userregister_inputpassworderror},
                {"abcdef", "sifre1", "sifre2", check, R.string.register_password_nomatch}};
        for (Object[] c : cases) {
            for (int i = 0; i < 3; i++) {
                type(reg, new int[]{nick, pass, check}[i], (String) c[i]);
                ((EditText) reg.findViewById(new int[]{nick, pass, check}[i])).setError(null);
            }
            reg.findViewById(R.id.btnRegister).performClick();
            // The failure message names the case by its username and password.
            assertEquals(c[0] + "/" + c[1], s((Integer) c[4]), error(reg, (Integer) c[3]));
        }
        // No invalid case got as far as a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // A name already registered through the server, to get the taken-name answer.
        type(reg, nick, register("rt", ""));
        type(reg, pass, "sifre1");
        type(reg, check, "sifre1");
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue(shows(reg, s(R.string.register_toast_error_nickalreadytaken)));
        assertNull(sessionName());
    }

    @Test
    public void facebookRegistersAnUnknownIdThenSignsItStraightIn() throws Exception {
        String fb = fbId(), name = newName("fb");
        Activity login = facebookSignIn(fb);
        // An unknown id shows the one-more-step form instead of the dashboard.
        assertTrue(until(() -> login.findViewById(R.id.onemorestep).getVisibility() == View.VISIBLE, 8000));
        type(login, R.id.inputNick, name);
        login.findViewById(R.id.btnRegister).performClick();
        assertTrue(shows(login, s(R.string.register_toast_completed)));
        dialogButton(true);
        assertEquals(DashboardActivity.class, next(8000).getClass());
        // The server now maps the Facebook id to the typed name.
        assertEquals(name, post("tag", "facebooklogincheck", "facebookid", fb).getJSONObject("user").getString("name"));

        // Clearing both the local session and the Facebook session makes the second sign-in start
        // from nothing, so reaching the dashboard at once shows the id is now known.
        new RegistrationApi().clear(app);
        Session.setActiveSession(null);
        facebookSignIn(fb);
        assertEquals(DashboardActivity.class, next(8000).getClass());
        assertEquals(name, sessionName());
    }

    @Test
    public void facebookFormChecksTheNameRefusesATakenOneAndCancelReturnsToLogin() {
        Activity login = facebookSignIn(fbId());
        assertTrue(until(() -> login.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE, 8000));
        // The Facebook form has its own nick message but shares the Turkish-letter message with
        // the register form.
        String[][] cases = {{"abcd", s(R.string.loginfacebookactivity_inputnickerror)},
                {"abc defg", s(R.string.loginfacebookactivity_inputnickerror)},
                {"çiçekler", s(R.string.userregister_inputtext_turkish)}};
        for (String[] c : cases) {
            type(login, R.id.inputNick, c[0]);
            login.findViewById(R.id.btnRegister).performClick();
            assertEquals(c[0], c[1], error(login, R.id.inputNick));
        }
        type(login, R.id.inputNick, register("ft", ""));
        login.findViewById(R.id.btnRegister).performClick();
        assertTrue(shows(login, s(R.string.register_toast_error_nickalreadytaken)));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(sessionName());

        login.findViewById(R.id.btnCancel).performClick();
        assertTrue(Session.getActiveSession().isClosed());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class, next(8000).getClass());
    }

    @Test
    public void linkFacebookFromTheDashboardThenItsButtonIsGone() throws Exception {
        String name = register("lk", ""), fb = fbId();
        signIn(name);
        DashboardActivity dash = start(DashboardActivity.class);
        View link = dash.findViewById(R.id.buttonfacebooklink);
        // The link button is waited for rather than assumed visible when the dashboard starts.
        assertTrue(until(() -> link.getVisibility() == View.VISIBLE, 8000));
        link.performClick();
        Activity linking = next(8000);
        assertEquals(FacebookAccountLinkActivity.class, linking.getClass());
        // Set after the link screen opens and before its authButton is clicked; this is the id the
        // link will use.
        System.setProperty("facebook.id", fb);
        linking.findViewById(R.id.authButton).performClick();
        assertTrue(shows(linking, s(R.string.fblink_basarili)));
        dialogButton(true);
        Activity again = next(8000);
        assertEquals(DashboardActivity.class, again.getClass());
        TextView credits = again.findViewById(R.id.guncellemekrediinput);
        // The credit count shown must reach 100 for this account once the dashboard has loaded.
        assertTrue(until(() -> "100".equals(credits.getText().toString()), 8000));
        // Once linked, the link button is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.buttonfacebooklink).getVisibility());
        // The server confirms that the Facebook id now belongs to the existing account.
        assertEquals(name, post("tag", "facebooklogincheck", "facebookid", fb).getJSONObject("user").getString("name"));
    }

    @Test
    public void linkShowsWhenTheIdBelongsToAnotherUserOrTheServerRefuses() throws Exception {
        String taken = fbId();
        register("lo", taken);
        signIn(register("lm", ""));
        // An id already registered to another user gives the fblink_baska message.
        assertTrue(shows(linkAs(taken), s(R.string.fblink_baska)));
        new SessionReader(app).save(newName("lx"), "0", "500", "900000"); // a user the server doesn't know
        // A session naming a user the server doesn't know gives the general fblink_hata message
        // instead.
        assertTrue(shows(linkAs(fbId()), s(R.string.fblink_hata)));
    }

    private static Activity linkAs(String facebookId) {
        // Clears the Facebook session so each link attempt opens a new one with the id set next.
        Session.setActiveSession(null);
        System.setProperty("facebook.id", facebookId);
        Activity linking = start(FacebookAccountLinkActivity.class);
        linking.findViewById(R.id.authButton).performClick();
        return linking;
    }

    @Test
    public void logOutClearsTheSessionClosesFacebookCancelsTheAlarmAndAStartLandsOnLogin() {
        DashboardActivity dash = sharingDashboard();
        // Log out is a menu item that asks in a dialog before acting.
        shadowOf(dash).clickMenuItem(R.id.action_logout);
        assertTrue(shows(dash, s(R.string.dashboard_logout_dialog_contenttext)));
        dialogButton(true);
        assertSignedOutOnLoginScreen();

        // Starting again from the opening screen must land on login, not the dashboard, and stay
        // there: after 500 ms MainActivity is still not finishing.
        start(openingscreen.class);
        Activity main = next(8000);
        assertEquals(MainActivity.class, main.getClass());
        AppDriver.settle(500);
        assertFalse(main.isFinishing());
    }

    @Test
    public void logOutClosesAFacebookSessionOpenedAfterTheDashboard() throws Exception {
        String fb = fbId();
        signIn(register("lf", fb));
        DashboardActivity dash = start(DashboardActivity.class);
        System.setProperty("facebook.id", fb);
        // A Facebook session opened only now, after the dashboard has started, must also be closed
        // by logout.
        Session.openActiveSession(Arrays.asList("user_friends"));
        shadowOf(dash).clickMenuItem(R.id.action_logout);
        dialogButton(true);
        assertSignedOutOnLoginScreen();
    }

    @Test
    public void facebookSignInWithoutAnOpenSessionLeavesNoDialogShowing() {
        // Started with no open Facebook session: a dialog was created, since getLatestDialog must
        // not be null here, but it must not be left showing.
        start(LoginFacebookActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stopSharingAsksFirstThenSignsOutLikeLogOut() {
        DashboardActivity dash = sharingDashboard();
        dash.findViewById(R.id.konumpaylas).performClick();
        assertTrue(shows(dash, s(R.string.dashboard_konumkapat_dialog_contexttext)));
        // The first press is answered with cancel (the first button), so the user stays signed in
        // and the alarm stays scheduled.
        dialogButton(false);
        assertTrue(new RegistrationApi().isUserLoggedIn(app));
        assertFalse(alarms().isEmpty());
        dash.findViewById(R.id.konumpaylas).performClick();
        dialogButton(true);
        assertSignedOutOnLoginScreen();
    }
}
