package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId. The real one registers the
 * install with Firebase's servers, which this machine cannot reach. This one makes a random token
 * once per install, keeps it in SharedPreferences, and hands it out through a real play-services
 * Task, whose listeners run on the main thread as Firebase's do.
 */
public class FirebaseInstanceId {
    private final SharedPreferences prefs;

    private FirebaseInstanceId(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(ActivityThread.currentApplication()
                .getSharedPreferences("com.google.android.gms.appid", 0));
    }

    /**
     * This always returns a token and makes one on first use; Firebase's getToken() can return
     * null until registration finishes.
     */
    public synchronized String getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = getToken();
        return Tasks.forResult(() -> token);
    }
}
