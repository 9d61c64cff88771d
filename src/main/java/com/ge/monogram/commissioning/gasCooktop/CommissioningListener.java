package com.ge.monogram.commissioning.gasCooktop;

import com.ge.commonframework.dataModel.WifiNetworkInfo;

import java.util.ArrayList;

public interface CommissioningListener {
    void onCommissioningError(String str);

    void onCommissioningStarted();

    void onMacIdReceived();

    void onNetworkListReceived(ArrayList<WifiNetworkInfo> arrayList);

    void onWifiValidated(String str, boolean z);
}
