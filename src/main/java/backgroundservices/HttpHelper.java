/*
 * Holds one static AsyncHttpClient that every post call reuses, plus a helper that writes an
 * answer to the debug log.
 */
package backgroundservices;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

// One shared loopj client for background posts
public class HttpHelper {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    public static void logResponse(String tag, String what, String url, RequestParams params,
                                   byte[] body, Header[] headers, int statusCode, Throwable e) {
        // The URL and the params' string form are joined with no separator. A null body logs as
        // empty text, and e may be null.
        Log.d(tag, what + " " + statusCode + " " + url + params + " -> " + (body == null ? "" : new String(body)), e);
    }
}
