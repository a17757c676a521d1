/*
 * Registration screen: it checks the nickname and password fields in a fixed order, showing the
 * first error on the field concerned. When every check passes, it starts `RegisterTask` with a
 * shared progress dialog. `onRegisterResult` then turns the task's numeric code into an error
 * dialog or a success dialog. Confirming the success dialog tags Crashlytics and the Parse
 * installation with the stored username and moves on to the dashboard.
 */
package com.syvonia.tool.arkadastakip;

import asynctasks.RegisterTask;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseInstallation;

import helper.SessionReader;

import java.util.HashMap;

public class UserRegister extends Activity {

    EditText nickInput;
    EditText passwordInput;
    EditText passwordCheckInput;
    Button registerButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#05374e")));
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        registerButton = (Button)findViewById(R.id.btnRegister);
        passwordInput = (EditText) findViewById(R.id.inputPassword);
        passwordCheckInput = (EditText) findViewById(R.id.inputPasswordcheck);
        nickInput =  (EditText) findViewById(R.id.inputNick);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The nickname must be 5 to 15 characters long and contain no spaces. An empty or
                // whitespace-only value is rejected first; the length checks use the raw,
                // untrimmed text.
                if (nickInput.getText().toString().trim().isEmpty() || nickInput.getText().length() < 5 || nickInput.getText().length() > 15 || nickInput.getText().toString().contains(" ")) {
                    nickInput.requestFocus();
                    nickInput.setError(getString(R.string.userregister_inputnickerror));
                }
                else{
                    // Nicknames may not contain Turkish letters
                    if (nickInput.getText().toString().toLowerCase().contains("ş") || nickInput.getText().toString().toLowerCase().contains("ğ") || nickInput.getText().toString().toLowerCase().contains("ü") || nickInput.getText().toString().toLowerCase().contains("ö") || nickInput.getText().toString().toLowerCase().contains("ç") || nickInput.getText().toString().contains("ı") || nickInput.getText().toString().contains("İ")) {
                        // ş ğ ü ö ç are matched after lower-casing, while ı and İ are matched on
                        // the raw text, since how `toLowerCase` treats them depends on the default
                        // locale.
                        nickInput.requestFocus();
                        nickInput.setError(getString(R.string.userregister_inputtext_turkish));

                    }
                    else{
                        // The password also needs 5 to 15 characters. Only the emptiness test
                        // trims, so five spaces fail as empty, while "ab cd" passes.
                        if (passwordInput.getText().toString().trim().isEmpty() || passwordInput.getText().length() < 5 || passwordInput.getText().length() > 15) {
                            passwordInput.requestFocus();
                            passwordInput.setError(getString(R.string.userregister_inputpassworderror));
                        }
                        else{
                            // The confirmation must match exactly, case and spaces included, and
                            // the error is placed on the confirmation field.
                            if (!passwordInput.getText().toString().equals(passwordCheckInput.getText().toString())) {
                                passwordCheckInput.requestFocus();
                                passwordCheckInput.setError(getString(R.string.register_password_nomatch));
                            }else{
                                dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                dialog.setTitleText(getString(R.string.register_progressing));
                                dialog.setCancelable(false);
                                // Reached only when every check above passes; a fresh task is
                                // created per click because an `AsyncTask` runs only once.
                                new RegisterTask(UserRegister.this, dialog).execute();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Code 0 means an unknown error and 2 means the nickname is taken; every other value is
     * treated as success. The `Integer` is unboxed for the comparison, so a null code throws.
     */
    public void onRegisterResult(Integer errorCode) {

        if(errorCode == 0) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...").setContentText(getString(R.string.register_error_toast_unknown)).show();
        }

            else if (errorCode == 2) {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...").setContentText(getString(R.string.register_toast_error_nickalreadytaken)).show();
            } else {
                new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Hey...").setContentText(getString(R.string.register_toast_completed)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        String username;
                        SessionReader session = new SessionReader(getApplicationContext());
                        HashMap<String, String> kullanicibilgileri = session.getUserDetails();
                        // The user is tagged only when the session's success value is not "false";
                        // the lower-cased name becomes the Crashlytics user and the Parse
                        // installation's username, saved in the background.
                        if (!kullanicibilgileri.get("success").toString().equals("false")) {
                            username = kullanicibilgileri.get("name").toString().toLowerCase();
                            Crashlytics.setUserName(username);
                            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                            installation.put("username", username);
                            installation.saveInBackground();
                        }
                        dialog.dismissWithAnimation();
                        // The dashboard opens and this screen finishes whether or not the tagging
                        // above ran.
                        Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
                        startActivity(dashboard);
                        finish();
                    }
                }).show();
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
