// Stands in for the Parse installation: its fields are kept in memory; a save is logged.
package com.parse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {
    private static final ParseInstallation current = new ParseInstallation();
    private final Map<String, Object> fields = new HashMap<String, Object>();

    public static ParseInstallation getCurrentInstallation() {
        return current;
    }

    public static ParseQuery<ParseInstallation> getQuery() {
        return new ParseQuery<ParseInstallation>();
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public void remove(String key) {
        fields.remove(key);
    }

    /**
     * Only logs the fields, while Parse saves the installation to its server.
     */
    public void saveInBackground() {
        Log.i("ParseInstallation", "saved " + fields);
    }
}
