/*
 * Runs the login screen: on start it checks connectivity and skips straight to the dashboard when
 * `RegistrationApi` reports a stored login. Otherwise the user signs in either with the name and
 * password form, which hands off to `LoginTask`, or with the Facebook login button. Facebook
 * session changes come through `sessionCallback` into `onSessionStateChanged`, which opens
 * `LoginFacebookActivity` once a session is open. `UiLifecycleHelper` only works if it is created
 * in `onCreate` and then given each lifecycle event, so the overrides at the end forward them.
 */
package com.syvonia.tool.arkadastakip;

import asynctasks.LoginTask;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import helper.RegistrationApi;

import java.util.Arrays;

public class MainActivity extends Activity {
    EditText nameField;
    EditText passwordField;
    Button loginButton;
    RegistrationApi userFunctions;
    /**
     * Keeps the Facebook session tied to this activity; it is built in `onCreate` and fed the
     * result, resume, pause, destroy and save-state events below.
     */
    private UiLifecycleHelper facebookHelper;

    /**
     * Passed to `UiLifecycleHelper`, so every Facebook session state change is routed into
     * `onSessionStateChanged`.
     */
    private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState sessionState, Exception e) {
            onSessionStateChanged(session, sessionState, e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        facebookHelper = new UiLifecycleHelper(MainActivity.this, sessionCallback);
        // The saved bundle is handed to the helper so that a session saved in
        // `onSaveInstanceState` can be restored after the activity is recreated.
        facebookHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#05374e")));
        // The boolean result is not read here; the method's visible effect is the error dialog it
        // shows when there is no active network.
        isNetworkAvailable();
        userFunctions = new RegistrationApi();
        try {
            // An already logged-in user goes straight to the dashboard
            if (userFunctions.isUserLoggedIn(getApplicationContext())) {
                Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
                dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard);
                finish();
            }
        } catch (Exception e) {
            // A failure in the login check is logged to Crashlytics and shown as a toast; the form
            // below is still set up, so the user can log in by hand.
            Crashlytics.log(1, "Mainactivity Activity - userfunctions", e.toString());
            Crashlytics.logException(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                }
            });
        }
        passwordField = (EditText) findViewById(R.id.editText2);
        nameField = (EditText) findViewById(R.id.editText);
        loginButton = (Button) findViewById(R.id.button);
        LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
        // The Facebook login asks only for the friends-list read permission.
        authButton.setReadPermissions(Arrays.asList("user_friends"));

        // Created once and shared by every click; `LoginTask` gets it together with this activity.
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameValue = nameField.getText().toString();
                String passwordValue = passwordField.getText().toString();
                dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                dialog.setTitleText(getString(R.string.mainactivity_dialog_loggingin));
                dialog.setCancelable(false);
                // A new task is started on each click because an `AsyncTask` instance can be
                // executed only once.
                new LoginTask(MainActivity.this, dialog).execute();
            }
        });
    }

    /**
     * Shows the fixed username-or-password error and clears both fields, so the next attempt
     * starts from empty input.
     */
    public void showLoginError(int errorCode) {

        SweetAlertDialog errorLogin = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
        errorLogin.setTitleText("Oops...").
                setContentText(getString(R.string.mainactiviy_login_error_usernameorpassword)).
                show();
        passwordField.setText("");
        nameField.setText("");

    }

    /**
     * Its View parameter matches the signature Android requires for a layout onClick handler; it
     * opens the registration screen on top of this one without finishing it.
     */
    public void UserRegister(View view) {
        Intent register = new Intent(this, UserRegister.class);
        startActivity(register);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // `getActiveNetworkInfo` returns null when no network is active; that is the only case
        // treated as offline here.
        if (activeNetworkInfo == null) {
            SweetAlertDialog checkConnection = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            checkConnection.setTitleText("Oops...").setContentText(getString(R.string.application_general_checkconnection_failure)).show();
            return false;
        } else {
            return true;
        }
    }

    private void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        // An open session replaces this screen with `LoginFacebookActivity`;
        // `FLAG_ACTIVITY_CLEAR_TOP` together with `finish` keeps the login screen off the back
        // stack.
        if (session.isOpened()) {
            Intent loginEkrani = new Intent(getApplicationContext(), LoginFacebookActivity.class);
            loginEkrani.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginEkrani);
            finish();

        }
        else if (session.isClosed()) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the helper finish a login that the Facebook button started in
        // another activity.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An active session may already be open or closed when the activity resumes, so it is
        // handled here as well as through the callback.
        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed()) ) {
            onSessionStateChanged(session, session.getState(), null);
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
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
}
