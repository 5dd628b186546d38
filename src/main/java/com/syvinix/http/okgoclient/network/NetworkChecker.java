/*
 * Answers connectivity questions about the active network only: when several networks exist, only
 * the one ConnectivityManager reports as active is examined. A missing ConnectivityManager makes
 * every query false.
 */
package com.syvinix.http.okgoclient.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from ConnectivityManager.
 */
public class NetworkChecker {
    private final ConnectivityManager manager;

    public NetworkChecker(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo active() {
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isAvailable() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo info = active();
        // Checks the type only, not the connection, so a Wi-Fi network that is still connecting
        // counts.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isWifiConnected() {
        // Adds the connection check that isWifi leaves out.
        return isWifi() && isAvailable();
    }

    public boolean isWiredConnected() {
        NetworkInfo info = active();
        // Ethernet counts only while it is connected, unlike in isWifi.
        return info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET && info.isConnected();
    }

    public boolean isMobileConnected() {
        NetworkInfo info = active();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
    }
}
