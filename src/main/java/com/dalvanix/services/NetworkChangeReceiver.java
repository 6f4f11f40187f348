/*
 * Relays connectivity broadcasts to listeners held in a static list. onReceive classifies the
 * active network as Wi-Fi, mobile or none and passes each listener a connected flag together with
 * that code. The list is static and shared by every receiver instance, so a listener stays
 * registered until removeNetworkChangeListener is called with it.
 */
package com.dalvanix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final int NETWORK_STATUS_NOT_CONNECTED = 0, NETWORK_STAUS_WIFI = 1, NETWORK_STATUS_MOBILE = 2;
    private static ArrayList<NetworkChangeListener> networkChangeListenrs;

    public static void addNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        getNetworkChangeListenrs().add(networkChangeListener);
    }

    /**
     * An active network that is neither Wi-Fi nor mobile gives 0, as no active network does, so
     * listeners see connected as false in both cases.
     */
    private int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return NETWORK_STAUS_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return NETWORK_STATUS_MOBILE;
        }
        return NETWORK_STATUS_NOT_CONNECTED;
    }

    /**
     * The list is created on first use, so add, remove and onReceive never see null.
     */
    private static ArrayList<NetworkChangeListener> getNetworkChangeListenrs() {
        if (networkChangeListenrs == null)
            networkChangeListenrs = new ArrayList<>();
        return networkChangeListenrs;
    }

    public static void removeNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        getNetworkChangeListenrs().remove(networkChangeListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = getConnectivityStatus(context);
        // Listeners must not add or remove listeners inside updateNetworkStatus, because the list
        // is iterated directly here.
        for (NetworkChangeListener networkChangeListener : getNetworkChangeListenrs()) {
            networkChangeListener.updateNetworkStatus(status != NETWORK_STATUS_NOT_CONNECTED, status);
        }
    }

    public interface NetworkChangeListener {
        void updateNetworkStatus(boolean connected, int connectionType);
    }
}
