package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api: names an API a
 * GoogleApiClient is built with. The stand-in client needs no per-API setup, so it holds nothing.
 */
public final class Api {
}
