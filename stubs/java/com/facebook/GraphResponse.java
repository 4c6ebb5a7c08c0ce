// Stand-in for the Facebook Android SDK: the answer to a Graph API request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + jsonObject + "}";
    }
}
