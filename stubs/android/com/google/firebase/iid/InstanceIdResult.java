package com.google.firebase.iid;

/**
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: the result of
 * FirebaseInstanceId.getInstanceId(), carrying this install's push token.
 */
public interface InstanceIdResult {
    /**
     * Firebase's result also has getId(), which this one lacks.
     */
    String getToken();
}
