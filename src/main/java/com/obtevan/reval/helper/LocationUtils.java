/*
 * Static helpers for haversine distance and reverse geocoding.
 */
package com.obtevan.reval.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

/**
 * Distance between coordinates and reverse geocoding.
 */
public class LocationUtils {
    private static final double EARTH_RADIUS_MILES = 3958.8;

    /**
     * Great-circle (haversine) distance in miles, as shown with the distance_miles string.
     */
    public static double distanceFrom(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // a is the squared half chord between the points, and 2 * atan2 turns it into the central
        // angle. Points one degree of latitude apart give about 0.01745 rad, which times 3958.8 is
        // about 69.1 miles.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS_MILES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The address lines at the point, joined with ", "; "" when no geocoder or address is there.
     */
    public static String getAddressFromLatLng(Context context, double latitude, double longitude) {
        try {
            if (!Geocoder.isPresent())
                return "";
            // Asks for one result; the call blocks until the geocoder answers.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty())
                return "";
            Address address = addresses.get(0);
            StringBuilder builder = new StringBuilder();
            // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and the
            // result is "".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(address.getAddressLine(i));
            }
            return builder.toString();
        } catch (Exception e) {
            // Service failures and out-of-range coordinates throw, and also give "".
            return "";
        }
    }
}
