package com.facebook;

/**
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk: tells Facebook's activity request
 * codes (Facebook's default range, 100 codes from 0xface) from the app's own.
 */
public final class FacebookSdk {
    public static boolean isFacebookRequestCode(int requestCode) {
        // Offset fixed here; the SDK's is configurable.
        return requestCode >= 0xface && requestCode < 0xface + 100;
    }
}
