/*
 * Wraps the backend's register request, along with two session helpers built on SessionReader.
 */
package helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// Sign-up against the backend and the local login state
public class RegistrationApi {
    private static final String serverUrl = "http://www.backend.example/android/index.php?";

    public JSONObject register(String name, String password, String facebookId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", "register"));
        params.add(new BasicNameValuePair("username", name));
        params.add(new BasicNameValuePair("password", password));
        // facebookid is always sent; RegisterTask passes an empty one.
        params.add(new BasicNameValuePair("facebookid", facebookId));
        return new ApiClient().post(serverUrl, params);
    }

    public boolean isUserLoggedIn(Context context) {
        // The comparison is written as "true".equals, so a missing entry counts as signed out
        // instead of throwing.
        return "true".equals(new SessionReader(context).getUserDetails().get("success"));
    }

    // Log out: forget the session
    public void clear(Context context) {
        // SessionReader.clear is package-private, so callers outside the helper package, such as
        // RegisterTask, clear the session through here.
        new SessionReader(context).clear();
    }
}
