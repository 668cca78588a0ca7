package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

/**
 * Stand-in for the Facebook SDK's com.facebook.internal.CallbackManagerImpl and its request codes
 * (Facebook's default offset 0xface plus one per feature). The stand-in login answers its callback
 * directly, so no activity result is handled here.
 */
public class CallbackManagerImpl implements CallbackManager {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false here; the SDK's passes results to registered callbacks.
        return false;
    }

    public enum RequestCodeOffset {
        Login, Share;

        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }
}
