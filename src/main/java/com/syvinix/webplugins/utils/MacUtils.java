/*
 * Reads the Wi-Fi MAC address through WifiManager from the application context, returning null
 * when the manager or its connection info is missing.
 */
package com.syvinix.webplugins.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * MAC address of the Wi-Fi interface.
 */
public class MacUtils {

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
