package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of a signed-in Facebook
 * account. The stand-in login makes it for the test account (see LoginManager) and keeps that
 * account's profile with it, which the Graph "me" request answers.
 */
public final class AccessToken {
    private static AccessToken current;
    private final String token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Held only in memory here; the SDK also persists the token.
        current = accessToken;
    }
}
