package com.obtevan.reval.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obtevan.reval.helper.SessionVariables;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * This service uses the FusedLocationProviderApi to listen for
 * location updates and sends a broadcast with the provided intent args.
 */
public class FusedLocation extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {


    double searchRadius = 1000.0;
    double searchRadiusAlt = 1000.0;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */

    public static final long LOCATION_UPDATE_IN_METERES = 200;
    /**
     * 60000 * 10 = 600000 ms, or 10 minutes. The fastest interval is half of that: 300000 ms, or 5
     * minutes.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 60000 * 10;

    /**
     * The fastest rate for active location updates. Exact. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    public Callback mCallback = null;

    private static final String TAG = "FUSED LOCATION";
    /**
     * This is only a default. chooseNetworkGps overwrites it on every start command.
     */
    private int PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
    private GoogleApiClient mGoogleApiClient;
    private boolean inProgress = false;
    private int numTries = 0;
    private Context mContext;
    private long diffTime = 5000;
    protected LocationRequest locationRequest;
    private float minAccuracy = 35;
    private int maxTries = 1;
    private boolean lastKnownLocation = false;
    /**
     * Both fields are static, so every holder sees the same values. reset and stopLocationUpdates
     * clear them for all readers.
     */
    public static FusedLocation instance;
    public static Location mCurrentLocation;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Prefers GPS, then network, then passive. This must run before buildGoogleApiClient, because
     * createLocationRequest reads PRIORITY.
     */
    private void chooseNetworkGps() {
        if (isGPSEnabled()) {
            PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;//GPS
        } else if (isNetworkEnabled()) {
            PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;//WIFI+Cellular

        } else {
            PRIORITY = LocationRequest.PRIORITY_NO_POWER;//Pasive mode
        }
    }

    public static FusedLocation getInstance() {
        return instance;
    }

    /**
     * Builds a Google Api Client with the Location Services API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }

    /**
     * Sets up the location request with the update intervals and the chosen priority.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // The max wait time equals the interval, so updates are never batched beyond one 10-minute
        // interval.
        locationRequest.setMaxWaitTime(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(PRIORITY);
    }

    // This method updates the current user location
    // Notice that we are not only broadcasting the location.
    // We are persisting it into SessionVariables.
    public void broadcastNewLocation(Location location) {

        // A null location is ignored: nothing is stored and no broadcast is sent.
        if (location != null) {
            try {
                // Updating values on current location as current latitude and longitude.
                SessionVariables session = SessionVariables.getInstance(mContext);
                // Coordinates are stored as their String.valueOf text, not as doubles. Readers
                // must parse them back.
                session.putStringData(SessionVariables.KEY_LATITUDE, String.valueOf(location.getLatitude()));
                session.putStringData(SessionVariables.KEY_LONGITUDE, String.valueOf(location.getLongitude()));

                // Sending a broadcast that new location is found.
                Intent intent = new Intent("location_received");
                intent.putExtra("location_status", true);
                intent.putExtra("location_latitude",location.getLatitude());
                intent.putExtra("location_longitude", location.getLongitude());
                mContext.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Function to check if any of network GPS or network service is enabled
     *
     * @return boolean true if at least one of the service is enable and false if both the services are disabled
     */
    public boolean canGetLocation() {
        return isNetworkEnabled() || isGPSEnabled();
    }

    /**
     * Function to get the current location once at least the given number of updates arrived
     *
     * @return Location or null
     */
    public Location getLocation(int maxTries) {
        // numTries counts every onLocationChanged call, including calls with a null location. For
        // example, getLocation(3) returns null after two updates and the stored location from the
        // third onward. This parameter shadows the maxTries field.
        if (numTries >= maxTries) {
            return mCurrentLocation;
        }
        return null;
    }

    /**
     * Function to get current location via global variable available throught the app
     *
     * @return Location
     */
    public Location getmCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Function to check GPS enable or disable
     *
     * @return boolean
     */
    public boolean isGPSEnabled() {
        boolean isGPSEnabled = false;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGPSEnabled;
    }

    /**
     * @return boolean progress status
     */
    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Function to check Network enable or disable
     *
     * @return boolean
     */
    public boolean isNetworkEnabled() {
        boolean isNetworkEnabled = false;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkEnabled;
    }

    /**
     * Function Call back when connection is failed
     *
     * @param arg0
     */
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        // reset disconnects the client before stopSelf, so no callbacks arrive after a failed
        // connection.
        broadcastNewLocation(null);
        reset();
        this.stopSelf();
    }

    /**
     * Function Call back when connection is made successfuly
     *
     * @param arg0
     */
    @Override
    public void onConnected(Bundle arg0) {
        try {
            // lastKnownLocation is true only between onStartCommand and reset. The last known fix
            // goes to mCallback only; it is not broadcast or written to the session.
            if (lastKnownLocation) {
                // Without location permission this throws SecurityException. The catch below then
                // also skips startLocationUpdates.
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mCurrentLocation != null) {
                    if (mCallback != null) {
                        mCallback.onLocationResult(mCurrentLocation);
                    }

                }
            }
            startLocationUpdates();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function Call back when connection is suspended
     *
     * @param arg0
     */
    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnects the same client. Updates resume only through onConnected, which requests them
        // again.
        mGoogleApiClient.connect();
    }

    /**
     * Function called when location is changed
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        // numTries is incremented before the null check, so null locations still count toward
        // getLocation's threshold.
        numTries++;
        if (location != null) {
            mCurrentLocation = location;
            broadcastNewLocation(mCurrentLocation);
            try {
                if (mCallback != null) {
                   mCallback.onLocationResult(mCurrentLocation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopLocationUpdates also clears the static instance and runs reset.
        stopLocationUpdates();
        stopForeground(true);
    }

    /**
     * Function to start the service Continue service until it called stop service function
     *
     * @param intent
     * @param flags
     * @param startId
     * @return int
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;

        // Removes updates from the previous client and resets state before a new client and
        // request are built. Each start command therefore replaces the old client.
        stopLocationUpdates();
        setInstance(this);

        chooseNetworkGps();

        buildGoogleApiClient();

        lastKnownLocation = true;
        inProgress = true;
        // check if GPS is on
        if (canGetLocation()) {
            mGoogleApiClient.connect();
        }
        // With START_STICKY the system recreates the service after it is killed and calls
        // onStartCommand again, possibly with a null intent. The intent is not read here.
        return Service.START_STICKY;
    }


    /**
     * Function resets all the class variables
     */
    public void reset() {
        numTries = 0;
        mCurrentLocation = null;
        inProgress = false;
        lastKnownLocation = false;
        // A client that is still connecting is disconnected too, so it never connects later.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        stopForeground(true);
    }

    /**
     * Function to set call back to the caller class
     *
     * @param callback
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Interface for the call back implemented at the caller class
     */
    public interface Callback {
        /**
         * This is call back to set the acquired current location to the caller class
         * This function is called as soon as the current location is acquired
         *
         * @param location
         */
        void onLocationResult(Location location);
    }


    public void setInstance(FusedLocation instance) {
        FusedLocation.instance = instance;
    }

    public void setmCurrentLocation(Location loc) {
        mCurrentLocation = loc;
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */


    public void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        } catch (SecurityException e) {
            e.printStackTrace();
            // A missing location permission tears the service down. Any other exception is only
            // logged, and the service keeps running.
            reset();
            this.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLocationUpdates() {
        try {
            // Clears the static instance on every stop, including the stop issued at the start of
            // onStartCommand.
            instance = null;

            // It is a good practice to remove location requests when the activity is in a paused or
            // stopped state. Doing so helps battery performance and is especially
            // recommended in applications that request frequent location updates.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }

            reset();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
