// Stands in for the Facebook SDK 3 GraphObject: a wrapper around the answered JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }
}
