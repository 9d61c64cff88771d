/*
 * Reads the current Wi-Fi network name and binds the whole process to Wi-Fi while a Wi-Fi network
 * is available. getSsid strips the quotes Android puts around SSIDs. bindToWifi does nothing below
 * Lollipop. On newer versions it registers a callback for Wi-Fi transport that binds the process
 * to the network on onAvailable, so the process's sockets use that network. On onLost it removes
 * the binding and unregisters itself, so each call binds only until the first loss.
 */
package com.ge.monogram.html;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class WifiUtils {


    /**
     * Returns the SSID associated with the specified WiFi {@code Context}
     *
     * @return The SSID, or an empty string if none
     */
    public static String getSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        String retVal = "";

        if (ssid != null) {
            // Removes every double quote, e.g. "\"Home\"" becomes "Home".
            retVal = ssid.replace("\"", "");
        }

        return retVal;
    }

    /**
     * Binds the process to the Wi-Fi network while it is available.
     */
    public static void bindToWifi(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onAvailable(Network network) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Marshmallow and later use the instance method; older versions use the
                        // static setProcessDefaultNetwork.
                        connectivityManager.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                }

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onLost(Network network) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        connectivityManager.bindProcessToNetwork(null);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                    }
                    // Unregistering here means a later Wi-Fi network is not bound unless
                    // bindToWifi is called again.
                    connectivityManager.unregisterNetworkCallback(this);
                }
            });
        }
    }
}
