/*
 * Signs a user in with an open Facebook session, or collects a nickname so they can register. On
 * creation it asks the Graph API for the current user and passes that id to FacebookLoginTask.
 * showRegistrationForm reveals the nickname form, and a validated submit passes the id to
 * RegisterTask. onLoginResult and onRegisterResult turn integer result codes into dialogs or
 * navigation. A successful registration tags Crashlytics and the Parse installation with the
 * stored nickname before opening the dashboard.
 */
package com.syvonia.tool.arkadastakip;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.task.FacebookLoginTask;
import app.task.RegisterTask;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.parse.ParseInstallation;

import helper.RegistrationApi;
import helper.SessionReader;

import java.util.HashMap;

public class LoginFacebookActivity extends Activity {

    RegistrationApi registrationHelper;
    EditText nickInput;
    Button cancelButton, registerButton;
    TextView oneMoreStepText;

    /**
     * The session is captured once, when the activity object is constructed, before onCreate runs.
     * The login check, registration and cancel button all use this same session.
     */
    Session facebookSession = Session.getActiveSession();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_facebook);
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#05374e")));
        // The login check starts right away, and the nickname form stays hidden until
        // showRegistrationForm is called.
        checkFacebookLogin();
    }

    public void checkFacebookLogin() {
        // Declared final so the Graph callback can dismiss it; when a user is found it is handed
        // to FacebookLoginTask instead.
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getApplicationContext().getString(R.string.CheckFacebookLogin_dialog_logingin)).show();
        registrationHelper = new RegistrationApi();
        // With no session, or a session that is not open, the dialog is dismissed and nothing else
        // happens.
        if (facebookSession != null && facebookSession.isOpened()) {
            Request.executeMeRequestAsync(facebookSession, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        // The Graph user's "id" property is the Facebook user id passed to the
                        // login task as its only parameter.
                        String facebookUserId = (String) user.getProperty("id");
                        new FacebookLoginTask(LoginFacebookActivity.this, dialog).execute(new String[]{facebookUserId});
                    } else {
                        dialog.dismiss();
                    }
                }

            });
        } else {
            dialog.dismiss();
        }
    }

    public void showRegistrationForm() {
        oneMoreStepText = (TextView) findViewById(R.id.onemorestep);
        oneMoreStepText.setVisibility(View.VISIBLE);
        registerButton = (Button) findViewById(R.id.btnRegister);
        registerButton.setVisibility(View.VISIBLE);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.VISIBLE);
        nickInput = (EditText) findViewById(R.id.inputNick);
        nickInput.setVisibility(View.VISIBLE);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is rejected if the nickname is blank, shorter than 5 or longer than 15
                // characters, or contains a space. For example, "abc" fails on length and "abcde
                // fg" fails on the space.
                if (nickInput.getText().toString().trim().isEmpty() || nickInput.getText().length() < 5 ||
                        nickInput.getText().length() > 15 || nickInput.getText().toString().contains(" ")) {
                    nickInput.requestFocus();
                    nickInput.setError(getString(R.string.loginfacebookactivity_inputnickerror));
                } else if (nickInput.getText().toString().toLowerCase().contains("ş") || nickInput.getText().toString().toLowerCase().contains("ğ")
                        || nickInput.getText().toString().toLowerCase().contains("ü") || nickInput.getText().toString().toLowerCase().contains("ö")
                        || nickInput.getText().toString().toLowerCase().contains("ç") || nickInput.getText().toString().contains("ı")
                        || nickInput.getText().toString().contains("İ")) {
                    nickInput.requestFocus();
                    nickInput.setError(getString(R.string.userregister_inputtext_turkish));
                } else {
                    registerWithFacebook();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling closes the Facebook session before going back to MainActivity.
                facebookSession.close();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    public void registerWithFacebook() {
        final SweetAlertDialog dialog = new SweetAlertDialog(LoginFacebookActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getString(R.string.RegisterTaskFacebook_dialog_registering)).show();
        // The Graph request and the registration run only while the session is open.
        if (facebookSession.isOpened()) {
            Request.executeMeRequestAsync(facebookSession, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        String facebookUserId = (String) user.getProperty("id");
                        new RegisterTask(LoginFacebookActivity.this, dialog).execute(new String[]{facebookUserId});
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    public void onRegisterResult(Integer result) {
        // Code 0 is an unknown error and 2 means the nickname is taken. Any other value, such as
        // 1, counts as success.
        if (result == 0) {
            new SweetAlertDialog(LoginFacebookActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...")
                    .setContentText(getString(R.string.register_error_toast_unknown)).show();
        } else if (result == 2) {
            new SweetAlertDialog(LoginFacebookActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...")
                    .setContentText(getString(R.string.register_toast_error_nickalreadytaken)).show();
        } else {
            new SweetAlertDialog(LoginFacebookActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Hey...")
                    .setContentText(getString(R.string.register_toast_completed)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    SessionReader sr = new SessionReader(getApplicationContext());
                    HashMap<String, String> userDetails = sr.getUserDetails();
                    // Skipped when the stored session reports "false". Otherwise the stored "name"
                    // is lowercased and set as the Crashlytics user name and the installation's
                    // "username", which is saved in the background.
                    if (!userDetails.get("success").toString().equals("false")) {
                        String nick = userDetails.get("name").toString().toLowerCase();
                        Crashlytics.setUserName(nick);
                        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                        installation.put("username", nick);
                        installation.saveInBackground();
                    }
                    // The dashboard opens whether or not the tagging ran, and this screen is
                    // finished.
                    Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                    startActivity(i);
                    finish();
                    sDialog.dismissWithAnimation();
                }
            }).show();
        }
    }

    public void onLoginResult(Integer result) {
        // Code 1 shows a database error and 2 opens the dashboard and finishes this screen. Other
        // codes change nothing here.
        if (result == 1) {
            new SweetAlertDialog(LoginFacebookActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...")
                    .setContentText(getString(R.string.LoginFacebookActivity_dialog_loginerrordb)).show();
        }
        if (result == 2) {
            startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
            finish();
        }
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
