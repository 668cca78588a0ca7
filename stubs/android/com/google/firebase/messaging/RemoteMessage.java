package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: one push's data payload.
 */
public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Firebase's sender, message id and notification are not kept.
     */
    RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
