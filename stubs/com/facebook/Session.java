// Stands in for the Facebook SDK 3 Session: a stand-in sign-in session (opened by LoginButton); status changes
// reach the callback of the resumed activity's UiLifecycleHelper.
package com.facebook;

import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session active;
    static StatusCallback foreground;
    private final List<String> permissions;
    private SessionState state;

    private Session(List<String> permissions) {
        this.permissions = permissions;
    }

    // LoginButton's sign-in: as facebook.id if that property is set, else a failed sign-in.
    public static void openActiveSession(List<String> permissions) {
        active = new Session(permissions);
        boolean signedIn = System.getProperty("facebook.id") != null;
        active.setState(signedIn ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED,
                signedIn ? null : new Exception("Facebook sign-in failed"));
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return !isOpened();
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void close() {
        setState(SessionState.CLOSED, null);
    }

    public void closeAndClearTokenInformation() {
        close();
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        if (foreground != null) {
            foreground.call(this, newState, exception);
        }
    }
}
