package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: how often
 * and how precisely to locate. Android's LocationManager, which the stand-in uses, sends fixes no
 * faster than the interval and does not batch them, so the fastest interval and the maximum wait
 * have nothing left to bound.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_NO_POWER = 105;
    long interval = 3600000;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    /**
     * Any int is accepted here. Play services rejects unknown priorities with
     * IllegalArgumentException, while here an unknown one falls through to the network-or-GPS
     * choice.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
