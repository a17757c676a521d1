/*
 * Links a Facebook id to the logged-in user by sending a background POST, then reports the outcome
 * to FacebookAccountLinkActivity. onPreExecute titles and shows the progress dialog on the UI
 * thread. linkFacebookAccount builds the form fields and posts them off the UI thread.
 * onPostExecute passes the parsed JSON to handleResponse, which dismisses that same dialog and
 * turns the server's codes into a result for the activity. The activity and dialog are shared
 * across all stages, so every dialog call first checks that the activity is not finishing.
 */
package app.task;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.syvonia.tool.arkadastakip.FacebookAccountLinkActivity;
import com.syvonia.tool.arkadastakip.R;

import helper.ApiClient;
import helper.SessionReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLinkTask extends AsyncTask {

    private SweetAlertDialog dialog;
    private FacebookAccountLinkActivity activity;
    private static final String serverUrl = "http://www.service.example/android/index.php?";
    private static final String successKey = "success";
    private static final String errorKey = "error";

    public FacebookLinkTask(FacebookAccountLinkActivity activity,SweetAlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    protected void onPreExecute() {
        // Showing a dialog on an activity that is finishing can fail with a bad window token, so
        // the dialog is only shown while the activity is still alive.
        if(!activity.isFinishing()){
            this.dialog
                    .setTitleText(activity.getString(R.string.FacebookAccountLink_dialog_linkinginprogress))
                    .show();
        }
    }

    @Override
    protected JSONObject doInBackground(Object[] params) { return this.linkFacebookAccount((String[]) params); }

    /**
     * Expects args[0] to hold the Facebook id. The username comes from the stored session's "name"
     * entry. The three pairs are posted through ApiClient.post, and its JSON result becomes the
     * input to onPostExecute.
     */
    protected JSONObject linkFacebookAccount(String... args) {
        String tag = "facebookaccountlink";
        ApiClient client = new ApiClient();
        String facebookid = args[0];

        SessionReader session = new SessionReader(activity);
        String username_text = session.getUserDetails().get("name").toString();
        /*
        ** USER WEB API E, username,facebookid POST EDİLECEK.
         */
        List nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("tag",tag));
        nameValuePairs.add(new BasicNameValuePair("username",username_text));
        nameValuePairs.add(new BasicNameValuePair("facebookid",facebookid));
        return client.post(serverUrl,nameValuePairs);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((JSONObject) result);
    }

    protected void handleResponse(JSONObject json) {
        try {
            // If the "success" or "error" key is missing, getString throws JSONException. If the
            // response is null, it throws NullPointerException. Both cases end in the catch blocks
            // below, which dismiss the dialog and show the generic toast.
            if(json.getString(successKey) != null) {
                String success = json.getString(successKey);
                String error = json.getString(errorKey);

                // Server codes map to activity results as follows: success 1 gives 2, error 1
                // gives 1, and error 2 gives 3. The checks are independent, so success "0" with
                // error "2" reaches only the last branch and calls showLinkResult(3).
                if(Integer.parseInt(success) == 1) {
                    if(!activity.isFinishing()){
                        this.dialog.dismiss();
                    }
                    activity.showLinkResult(2);
                }

                if(Integer.parseInt(error) == 1) {
                    if(!activity.isFinishing()){
                        this.dialog.dismiss();
                    }
                    activity.showLinkResult(1);
                }
                if(Integer.parseInt(error) == 2) {
                    if(!activity.isFinishing()){
                        this.dialog.dismiss();
                    }
                    activity.showLinkResult(3);
                }

            }

        } catch (JSONException ex) {
            Crashlytics.log(1, "FacebookAccountlink - Listfacebookfriends", ex.toString());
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
            Crashlytics.log(1, "FacebookAccountlink - nullpointer", ex.toString());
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
