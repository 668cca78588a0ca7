package com.facebook;

/**
 * Stand-in for the Facebook SDK's com.facebook.FacebookException: a failed Facebook call.
 */
public class FacebookException extends RuntimeException {
}
