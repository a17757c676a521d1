/*
 * Registers a new account for a Facebook id using the nickname typed in the form, then reports a
 * numeric status to LoginFacebookActivity. onPreExecute reads the nickname on the UI thread into a
 * field. registerFacebookUser calls RegistrationApi.register in the background, parses the reply
 * and stores the outcome in the result field. handleResult then runs on the UI thread, closes the
 * dialog, forwards the status and clears the nickname where it applies. Unlike the other tasks,
 * parsing happens in doInBackground, so only an Integer crosses to onPostExecute.
 */
package app.task;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.syvonia.tool.arkadastakip.LoginFacebookActivity;
import com.syvonia.tool.arkadastakip.R;

import helper.RegistrationApi;
import helper.SessionReader;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask {
    private SweetAlertDialog dialog;
    private LoginFacebookActivity activity;
    private static final String successKey = "success";
    private static final String errorKey = "error";
    private static final String uidKey = "uid";
    private static final String nameKey = "name";
    private static final String uzaklikKey = "uzaklik";
    private static final String guncellemeKey = "guncelleme";
    // 1: registered, 0: server error 1, 2: server error 2
    private int result;
    private String inputnick;
    public RegisterTask(LoginFacebookActivity activity,SweetAlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    protected void onPreExecute() {
        // Views may only be touched on the UI thread, so the trimmed nickname is captured here for
        // doInBackground to use later.
        EditText nick = (EditText) activity.findViewById(R.id.inputNick);
        inputnick = nick.getText().toString().trim();
    }

    @Override
    protected Integer doInBackground(Object[] params) { return this.registerFacebookUser((String[]) params); }

    protected Integer registerFacebookUser(String... args) {
        RegistrationApi registrationapi = new RegistrationApi();
        // args[0] is the Facebook id; the "1" argument is passed through to register unchanged.
        JSONObject json = registrationapi.register(inputnick,"1",args[0]);

        try{
            if(json.getString(successKey) != null) {
                String success = json.getString(successKey);
                String error = json.getString(errorKey);
                // On success, the registration data is cleared and the returned user is saved to
                // the session before result becomes 1. The error codes are checked afterwards and
                // overwrite result, so success "1" with error "2" ends as 2.
                if(Integer.parseInt(success) == 1){
                    SessionReader session = new SessionReader(activity.getApplicationContext());
                    JSONObject userinfo = json.getJSONObject("user");
                    registrationapi.clear(activity.getApplicationContext());
                    session.save(userinfo.getString(nameKey),userinfo.getString(uidKey),userinfo.getString(uzaklikKey), userinfo.getString(guncellemeKey));
                    result = 1;
                }
                if (Integer.parseInt(error) == 2){
                    result = 2;
                }
                if (Integer.parseInt(error) == 1){
                    result = 0;
                }
            }
        }catch (JSONException ex){
            Crashlytics.log(1, "Registertaskfacebook", ex.toString());
            Crashlytics.logException(ex);
            // This runs on the background thread, so the toast is posted to the UI thread. result
            // is left unset on this path, so it stays 0 on a fresh task, and handleResult treats 0
            // like server error 1.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                }
            });

        }catch (NullPointerException ex) {
            Crashlytics.log(1, "RegisterTask - nullpointer", ex.toString());
            Crashlytics.logException(ex);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                }
            });
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object status) {
        handleResult((Integer) status);
    }

    /**
     * Each known status dismisses the dialog while the activity is alive and forwards the same
     * number to onRegisterResult. The nickname is cleared for 1 and 2 but kept for 0, and any
     * other value does nothing.
     */
    protected void handleResult(Integer status) {
        EditText inputNick = (EditText) activity.findViewById(R.id.inputNick);
        EditText inputpassword = (EditText) activity.findViewById(R.id.inputPassword);
        EditText inputpasswordcheck = (EditText) activity.findViewById(R.id.inputPasswordcheck);

        if(status == 1){
            if(!activity.isFinishing()){
                this.dialog.dismiss();
            }
            activity.onRegisterResult(status);
            inputNick.setText("");
        }
        if(status == 0){
            if(!activity.isFinishing()){
                this.dialog.dismiss();
            }
            activity.onRegisterResult(status);
        }
        if(status == 2){
            if(!activity.isFinishing()){
                this.dialog.dismiss();
            }
            activity.onRegisterResult(status);
            inputNick.setText("");
        }

    }
}
