// Stands in for the Facebook SDK 3 Request: "/me" and "/me/friends" answer from the system properties
// facebook.id, facebook.name and facebook.friends (id:name,id:name); callbacks run on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and HTTP method are ignored here.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        new Request(session, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        }).executeAsync();
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new Response(answer()));
            }
        });
    }

    /**
     * Answers from system properties, not the Graph API; a failure or other path gives null rather
     * than an error response.
     */
    private GraphObject answer() {
        String id = System.getProperty("facebook.id");
        if (session == null || !session.isOpened() || id == null) {
            return null;
        }
        try {
            if (graphPath.equals("/me")) {
                return new GraphUser(new JSONObject().put("id", id).put("name", System.getProperty("facebook.name", "")));
            }
            if (graphPath.equals("/me/friends")) {
                JSONArray data = new JSONArray();
                for (String friend : System.getProperty("facebook.friends", "").split(",")) {
                    String[] idName = friend.split(":", 2);
                    if (idName.length == 2) {
                        data.put(new JSONObject().put("id", idName[0]).put("name", idName[1]));
                    }
                }
                return new GraphObject(new JSONObject().put("data", data));
            }
        } catch (JSONException e) {
        }
        return null;
    }
}
