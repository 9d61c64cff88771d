/*
 * getConnectivityStatus maps the active network to one of three ints. The two other methods build
 * on it, so each call asks ConnectivityManager afresh.
 */
package com.ge.commonframework.systemUtility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's active network: Wi-Fi, mobile data or none.
 */
public class NetworkUtil {

    public static final int NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, and one that is present but not connected, both count as
        // NOT_CONNECTED.
        if (info == null || !info.isConnected())
            return NOT_CONNECTED;
        // Every connected type other than Wi-Fi, Ethernet for example, is reported as TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    // Exactly "Wifi enabled", "Mobile data enabled" or "Not connected to Internet".
    public static String getConnectionStatus(Context context) {
        int status = getConnectivityStatus(context);
        if (status == TYPE_WIFI)
            return "Wifi enabled";
        return status == TYPE_MOBILE ? "Mobile data enabled" : "Not connected to Internet";
    }

    public static boolean isWifiConnected(Context context) {
        return getConnectivityStatus(context) == TYPE_WIFI;
    }
}
