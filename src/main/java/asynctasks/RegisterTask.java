/*
 * Creates an account in the background and reduces the server's answer to a status code for
 * UserRegister.onRegisterResult. The trimmed nick and the password are read on the UI thread, and
 * the request and the session write happen in doInBackground. onPostExecute closes the dialog and
 * reports the status.
 */
package asynctasks;

import android.os.AsyncTask;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syvonia.tool.arkadastakip.R;
import com.syvonia.tool.arkadastakip.UserRegister;

import helper.RegistrationApi;
import helper.SessionReader;

import org.json.JSONException;
import org.json.JSONObject;

// Registers with UserRegister's name and password; 1: registered, 2: name taken, 0: error
public class RegisterTask extends AsyncTask<Void, Void, Integer> {
    private final UserRegister activity;
    private final SweetAlertDialog dialog;
    private String nick, password;

    public RegisterTask(UserRegister activity, SweetAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        nick = ((EditText) activity.findViewById(R.id.inputNick)).getText().toString().trim();
        password = ((EditText) activity.findViewById(R.id.inputPassword)).getText().toString();
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Void... args) {
        RegistrationApi registrationapi = new RegistrationApi();
        // The Facebook id is sent empty. A null answer from ApiClient raises NullPointerException
        // below and becomes 0.
        JSONObject json = registrationapi.register(nick, password, "");
        try {
            if (json.getInt("success") == 1) {
                JSONObject user = json.getJSONObject("user");
                // Any earlier session is wiped before the new user is saved, so no key from a
                // previous account survives.
                registrationapi.clear(activity.getApplicationContext());
                new SessionReader(activity.getApplicationContext()).save(user.getString("name"),
                        user.getString("uid"), user.getString("uzaklik"), user.getString("guncelleme"));
                return 1;
            }
            // Error 2 is passed on as 2; every other error code, and a missing one through the
            // catch, becomes 0.
            return json.getInt("error") == 2 ? 2 : 0;
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
        activity.onRegisterResult(status);
        // The nick field is emptied after a registration and after a taken name, and kept after an
        // error.
        if (status != 0) {
            ((EditText) activity.findViewById(R.id.inputNick)).setText("");
        }
    }
}
