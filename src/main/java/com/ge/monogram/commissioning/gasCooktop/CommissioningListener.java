/*
 * Callback contract through which commissioning reports that it started or failed, the scanned
 * network list, the stored MAC ID, and the current Wi-Fi SSID check.
 */
package com.ge.monogram.commissioning.gasCooktop;

import com.ge.commonframework.dataModel.WifiNetworkInfo;

import java.util.ArrayList;

public interface CommissioningListener {
    void onCommissioningError(String message);

    void onCommissioningStarted();

    void onMacIdReceived();

    void onNetworkListReceived(ArrayList<WifiNetworkInfo> list);

    void onWifiValidated(String ssid, boolean valid);
}
