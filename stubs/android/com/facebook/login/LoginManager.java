package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Facebook sign-in is a service
 * this machine cannot reach, so the login asks no one: it reports onCancel (the user backed out),
 * unless setTestAccount has given it an account; then it signs that account in with a fresh token
 * and reports onSuccess, and the Graph "me" request answers the account's fields. The callback runs
 * later on the main thread, as the real one comes back after Facebook's screen.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static JSONObject account;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Test hook, the only way to give the stand-in an account: the Facebook user the next logins
     * sign in (null email: no email shared). A null id takes the account away again.
     */
    public static void setTestAccount(String id, String firstName, String lastName, String email) {
        try {
            account = id == null ? null : new JSONObject().put("id", id).put("first_name", firstName)
                    .put("last_name", lastName).putOpt("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The CallbackManager is ignored and only the latest callback is kept; in the Facebook SDK the
     * result reaches the callback only after the activity passes onActivityResult to that
     * CallbackManager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final JSONObject me = account;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb == null) return;
            if (me == null) {
                cb.onCancel();
                return;
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), me);
            AccessToken.setCurrentAccessToken(token);
            cb.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
