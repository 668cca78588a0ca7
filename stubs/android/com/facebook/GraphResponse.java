package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer to a Graph request.
 */
public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        // Always reports code 200 and no error here.
        return "{Response:  responseCode: 200, graphObject: " + object + ", error: null}";
    }
}
