package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener: receives
 * the fixes of FusedLocationApi.requestLocationUpdates.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
