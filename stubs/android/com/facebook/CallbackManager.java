package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager, which routes the result of
 * Facebook's login activity to the registered callback. The stand-in login opens no activity (see
 * LoginManager), so no result arrives through here.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
