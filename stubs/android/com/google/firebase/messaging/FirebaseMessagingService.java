package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService. Push delivery
 * needs Firebase's server, which we don't have: a push is given to the service by starting it with
 * an Intent whose string extras are the push's data (key to value). Each start turns them into a
 * RemoteMessage, hands it to onMessageReceived (on the starting thread; Firebase uses a worker
 * thread) and stops the service.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null)
            for (String key : extras.keySet())
                if (extras.get(key) instanceof String) data.put(key, (String) extras.get(key));
        onMessageReceived(new RemoteMessage(data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
