/*
 * Runs the Facebook login button on this screen. Once a session is open, it asks the Graph API for
 * the current user and hands that user's id to FacebookLinkTask together with a progress dialog.
 * UiLifecycleHelper gets every lifecycle call and activity result forwarded below, since it tracks
 * the session and calls sessionCallback when the state changes. showLinkResult turns a result code
 * into either a success dialog that leads to the dashboard or an error dialog.
 */
package com.syvonia.tool.arkadastakip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.task.FacebookLinkTask;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

// Signs in to Facebook and links that account to the signed-in user
public class FacebookAccountLinkActivity extends Activity {
    private UiLifecycleHelper facebookHelper;
    /**
     * Set before the me request starts and never cleared in this class. The request and the link
     * task therefore run at most once per activity instance, even though both sessionCallback and
     * onResume call onSessionStateChanged.
     */
    private boolean linking;

    private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState sessionState, Exception e) {
            onSessionStateChanged(session);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookHelper = new UiLifecycleHelper(this, sessionCallback);
        facebookHelper.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_account_link);
        ((LoginButton) findViewById(R.id.authButton)).setReadPermissions(Arrays.asList("user_friends"));
    }

    private void onSessionStateChanged(Session session) {
        if (session.isOpened() && !linking) {
            linking = true;
            // If the Graph call returns no user, nothing is linked. Because linking stays true,
            // this instance makes no second attempt.
            Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        String facebookUserId = (String) user.getProperty("id");
                        new FacebookLinkTask(FacebookAccountLinkActivity.this,
                                new SweetAlertDialog(FacebookAccountLinkActivity.this, SweetAlertDialog.PROGRESS_TYPE))
                                .execute(new String[]{facebookUserId});
                    }
                }
            });
        }
    }

    // 1: failed, 2: linked, 3: the Facebook account belongs to another user
    public void showLinkResult(int result) {
        // Any value other than 2 lands in the error branch, where 3 picks fblink_baska and every
        // other value picks fblink_hata.
        if (result == 2) {
            new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Hey...")
                    .setContentText(getString(R.string.fblink_basarili)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    dialog.dismissWithAnimation();
                    Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
                    // CLEAR_TOP closes the activities above an existing dashboard, and finish()
                    // removes this screen from the back stack.
                    dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dashboard);
                    finish();
                }
            }).show();
        } else {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...")
                    .setContentText(getString(result == 3 ? R.string.fblink_baska : R.string.fblink_hata)).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = Session.getActiveSession();
        // Handles a session that is already open on return by checking it directly. The linking
        // flag keeps this from starting a second link.
        if (session != null && session.isOpened()) {
            onSessionStateChanged(session);
        }
        facebookHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        facebookHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookHelper.onSaveInstanceState(outState);
    }
}
