// Stand-in for the Facebook Android SDK: Graph API "/me" request. There is no Graph server here, so
// it answers, on the main thread, with what the access token itself tells about the user: the id and
// the asked "fields" (comma separated) that the user's account shows.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null && accessToken.getUserId() != null) {
                    me = new JSONObject();
                    try {
                        me.put("id", accessToken.getUserId());
                        for (String field : parameters.getString("fields", "").split(",")) {
                            String value = accessToken.accountField(field.trim());
                            if (value != null) {
                                me.put(field.trim(), value);
                            }
                        }
                    } catch (JSONException e) {
                        me = null;
                    }
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }
}
