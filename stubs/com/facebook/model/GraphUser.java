// Stands in for the Facebook SDK 3 GraphUser: the "/me" answer.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getName() {
        return (String) getProperty("name");
    }
}
