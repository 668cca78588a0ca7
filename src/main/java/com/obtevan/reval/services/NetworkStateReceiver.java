/*
 * Turns two kinds of system broadcast into app-level signals. The
 * "android.location.PROVIDERS_CHANGED" action is rebroadcast as "receive_gps" with "gps_on" set
 * from Utility.isGPSEnabled, and when GPS is on the normal location service is also restarted
 * through Utility. Any other action that carries extras is treated as a connectivity change:
 * networkState is derived from the active network or the no-connectivity extra, then pushed to
 * every registered listener. networkState stays null, notifying no one, until the first
 * connectivity broadcast sets it.
 */
package com.obtevan.reval.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtevan.reval.helper.Utility;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateReceiver extends BroadcastReceiver implements FusedLocation.Callback {

    @Override
    public void onLocationResult(Location location) {

    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    Context context;
    /**
     * Held in a HashSet, so adding the same listener twice keeps one entry and it is called once
     * per change.
     */
    protected Set<NetworkStateReceiverListener> listeners;
    /**
     * Three states: null until a connectivity broadcast decides it, then true or false.
     */
    protected Boolean networkState;

    public NetworkStateReceiver() {
        listeners = new HashSet<>();
        networkState = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent == null) return;
        if (intent.getAction() != null) {
            // String.matches treats the action as a regular expression over the whole string,
            // where each dot matches any character.
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                if (!Utility.isGPSEnabled(context)) {
                    try {
                        Intent gpsEnable = new Intent("receive_gps");
                        gpsEnable.putExtra("gps_on", false);
                        context.sendBroadcast(gpsEnable);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //To change location from gps to network and vice versa
                    Utility.startNormalLocationService(context);

                    try {
                        Intent gpsEnable = new Intent("receive_gps");
                        gpsEnable.putExtra("gps_on", true);
                        context.sendBroadcast(gpsEnable);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                if (intent.getExtras() == null) return;
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager == null) return;
                NetworkInfo ni = manager.getActiveNetworkInfo();
                // A connected active network gives true; otherwise only EXTRA_NO_CONNECTIVITY set
                // to true gives false. When neither holds, networkState keeps its previous value
                // and listeners hear that value again.
                if ((ni != null) && (ni.getState() == NetworkInfo.State.CONNECTED)) {
                    networkState = true;
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    networkState = false;
                }
                notifyStateToAll();
            }
        }

    }

    private void notifyStateToAll() {
        for (NetworkStateReceiverListener listener : listeners)
            notifyState(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {

        if (networkState == null || listener == null)
            return;

        if (networkState) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }

    /**
     * The new listener is called at once with the current state, unless that state is still null.
     */
    public void addListener(NetworkStateReceiverListener l) {
        listeners.add(l);
        notifyState(l);
    }

    public void removeListener(NetworkStateReceiverListener l) {
        listeners.remove(l);
    }
}
