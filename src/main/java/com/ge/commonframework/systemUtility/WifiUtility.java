/*
 * Reads and switches on the device's Wi-Fi radio through the system WifiManager, which is looked
 * up again on each call.
 */
package com.ge.commonframework.systemUtility;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi radio.
 */
public class WifiUtility {

    /**
     * The service is taken from the application context, so it does not hold on to a short-lived
     * activity context.
     */
    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    public static void enableWifi(Context context) {
        wifi(context).setWifiEnabled(true);
    }
}
