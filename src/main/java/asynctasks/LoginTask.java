/*
 * Signs a user in from the background. onPreExecute copies the two text fields and shows the
 * progress dialog on the UI thread. doInBackground posts a login request through ApiClient, and
 * onPostExecute reads the JSON answer. On success 1 the returned user is written to SessionReader
 * and the dashboard replaces this activity; any other success value passes the server's error code
 * to MainActivity.showLoginError. A missing answer or a missing field ends in a toast instead.
 */
package asynctasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syvonia.tool.arkadastakip.DashboardActivity;
import com.syvonia.tool.arkadastakip.MainActivity;
import com.syvonia.tool.arkadastakip.R;

import helper.ApiClient;
import helper.SessionReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// Logs in with MainActivity's name and password fields
public class LoginTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String serverUrl = "http://www.backend.example/android/index.php?";
    private final MainActivity activity;
    private final SweetAlertDialog dialog;
    private String name, password;

    public LoginTask(MainActivity activity, SweetAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        // Read here on the UI thread because doInBackground must not touch views; unlike the name
        // in RegisterTask, nothing here is trimmed.
        name = ((EditText) activity.findViewById(R.id.editText)).getText().toString();
        password = ((EditText) activity.findViewById(R.id.editText2)).getText().toString();
        // Skipped when the activity is already finishing, so no dialog window is attached to an
        // activity that is going away.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    protected JSONObject doInBackground(Void... args) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", "login"));
        params.add(new BasicNameValuePair("username", name));
        params.add(new BasicNameValuePair("password", password));
        return new ApiClient().post(serverUrl, params);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
        try {
            // ApiClient.post returns null when the request or the JSON parse fails, so json.getInt
            // throws NullPointerException here and lands in the catch. A missing "success", "user"
            // or "error" key throws JSONException and ends there the same way.
            if (json.getInt("success") == 1) {
                JSONObject user = json.getJSONObject("user");
                new SessionReader(activity.getApplicationContext()).save(user.getString("name"),
                        user.getString("uid"), user.getString("uzaklik"), user.getString("guncelleme"));
                Intent dashboard = new Intent(activity.getApplicationContext(), DashboardActivity.class);
                // The session is saved before this start. CLEAR_TOP closes the activities above an
                // existing DashboardActivity in the task instead of stacking a second one, and
                // finish() removes the login screen.
                dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(dashboard);
                activity.finish();
            } else {
                activity.showLoginError(json.getInt("error"));
            }
        } catch (JSONException | NullPointerException e) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.dashboard_asycn_toast), Toast.LENGTH_LONG).show();
        }
    }
}
