package helper;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// Posts form fields to the backend and reads its JSON answer
public class ApiClient {

    // null when the server can't be reached or doesn't answer JSON
    public JSONObject post(String url, List<NameValuePair> params) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            return new JSONObject(EntityUtils.toString(client.execute(post).getEntity(), "UTF-8"));
        } catch (Exception e) {
            Log.w("ApiClient", url, e);
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
