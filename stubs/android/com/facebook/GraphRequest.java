package com.facebook;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest, for the "me" request only. Facebook's
 * Graph server is out of reach: the answer is built from the profile the stand-in login gave the
 * token, holding the requested fields the profile has (default "id,name"). Its "picture" is a
 * plain grey square the stand-in writes to the cache folder, given as a file: URL. The callback
 * runs later on the main thread, as the real request's does; a failure answers null.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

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

    /**
     * Returns nothing here, whereas the SDK's executeAsync returns the GraphRequestAsyncTask it
     * starts. No network call is made.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me;
            try {
                me = answer();
            } catch (JSONException | IOException e) {
                me = null;
            }
            if (callback != null) callback.onCompleted(me, new GraphResponse(me));
        });
    }

    private JSONObject answer() throws JSONException, IOException {
        JSONObject me = new JSONObject(), profile = accessToken.profile;
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            String name = field.trim().split("\\.")[0];
            if (name.equals("picture"))
                me.put(name, new JSONObject().put("data", new JSONObject().put("url", picture())));
            else if (name.equals("name"))
                me.put(name, (profile.optString("first_name") + " " + profile.optString("last_name")).trim());
            else if (profile.has(name))
                me.put(name, profile.get(name));
        }
        return me;
    }

    private String picture() throws IOException {
        File file = new File(ActivityThread.currentApplication().getCacheDir(), "fb_picture_" + accessToken.profile.optString("id") + ".png");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }
}
