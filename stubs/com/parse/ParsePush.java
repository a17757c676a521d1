// Stands in for the Parse push service: a sent push is logged and kept in ParsePush.sent.
package com.parse;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ParsePush {
    public static final List<ParsePush> sent = new ArrayList<ParsePush>();
    public ParseQuery<ParseInstallation> query;
    public String message;
    public JSONObject data;

    public void setQuery(ParseQuery<ParseInstallation> query) {
        this.query = query;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void sendInBackground() {
        Log.i("ParsePush", "to " + query.where + ": " + (message != null ? message : data));
        sent.add(this);
    }
}
