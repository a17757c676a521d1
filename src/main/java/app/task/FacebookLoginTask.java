/*
 * Asks the server whether a Facebook id is already known, then either logs the user in or opens
 * registration. checkFacebookLogin posts the id off the UI thread, and onPostExecute hands the
 * JSON to handleResponse on the UI thread. On success, the user record from the response replaces
 * any pending registration data in local storage before LoginFacebookActivity is told. The dialog
 * passed in is never shown here; it is only dismissed on the error and registration paths.
 */
package app.task;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.syvonia.tool.arkadastakip.LoginFacebookActivity;
import com.syvonia.tool.arkadastakip.R;

import helper.ApiClient;
import helper.SessionReader;
import helper.RegistrationApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginTask extends AsyncTask {
    private SweetAlertDialog dialog;
    private LoginFacebookActivity activity;
    private static final String serverUrl = "http://www.service.example/android/index.php?";
    private static final String successKey = "success";
    private static final String errorKey = "error";

    public FacebookLoginTask(LoginFacebookActivity activity,SweetAlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    protected void onPreExecute() {

    }
    @Override
    protected JSONObject doInBackground(Object[] params) {
        return this.checkFacebookLogin((String[]) params);
    }

    /**
     * args[0] must hold the Facebook id. Only the tag and the id are posted, so no session data is
     * read here.
     */
    protected JSONObject checkFacebookLogin(String... args) {
        String tag = "facebooklogincheck";
        ApiClient client = new ApiClient();

        String facebookid = args[0];

        List nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("tag",tag));
        nameValuePairs.add(new BasicNameValuePair("facebookid",facebookid));

        return client.post(serverUrl, nameValuePairs);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((JSONObject) result);
    }
    protected void handleResponse(JSONObject json) {
        try {
            if(json.getString(successKey) != null) {
                String success = json.getString(successKey);
                String error = json.getString(errorKey);
                // Order matters here: RegistrationApi.clear runs before session.save, so storage
                // ends up holding only the four fields from the "user" object. If any of those
                // fields is missing, getString throws JSONException, nothing is saved and
                // onLoginResult(2) is never reached.
                if(Integer.parseInt(success) == 1){
                    SessionReader session = new SessionReader(activity.getApplicationContext());

                    JSONObject userinfo = json.getJSONObject("user");
                    new RegistrationApi().clear(activity.getApplicationContext());
                    session.save(userinfo.getString("name"),userinfo.getString("uid"),userinfo.getString("uzaklik"), userinfo.getString("guncelleme"));

                    activity.onLoginResult(2);
                }
                // Error code 1 leads to registration: while the activity is alive, the dialog
                // closes and the registration form opens. If the activity is finishing, neither
                // happens.
                if (Integer.parseInt(error) == 1 && !activity.isFinishing()){
                    this.dialog.dismiss();
                    activity.showRegistrationForm();
                }
            }

        }catch (JSONException ex) {
            // Parse failures and a null response are logged to Crashlytics. The dialog is closed
            // if the activity is alive, and the generic toast is shown.
            Crashlytics.log(1, "Checkfacebooklogin Activity ", ex.toString());
            if(!activity.isFinishing()){
                this.dialog.dismiss();
            }
            Crashlytics.logException(ex);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                }
            });
        }catch (NullPointerException ex) {
            Crashlytics.log(1, "RegisterTask - nullpointer", ex.toString());
            if(!activity.isFinishing()){
                this.dialog.dismiss();
            }
            Crashlytics.logException(ex);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
