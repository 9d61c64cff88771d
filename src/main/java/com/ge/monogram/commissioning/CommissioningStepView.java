package com.ge.monogram.commissioning;

import android.text.Spannable;

/**
 * The contract between the cap-touch commissioning fragments and their host activity: step changes,
 * the toolbar title, the chosen network and the module's password, the requests to the module, and
 * the Wi-Fi, connectivity, token and XMPP watches.
 */
public interface CommissioningStepView {

    void setStepState(int step, boolean forward);
    void setStepStateWithTimeout(int step, boolean forward, int milliSeconds);
    void setModulePassword(String password);
    void setToolbarTitle(Spannable title);
    void setSecurityMode(String securityMode);
    void setSelectedSsid(String ssid);
    String getAptToken();

    void setPassphrase(String passphrase);
    void subscribeConnectionType();
    void cancelTokenSubscription();
    void setToolbarTitle(String title);
    int getConnectionStep();

    void sendNetworkChoice();
    String getSecurityMode();
    void startNetworkListRequest();
    void watchWifiSsid();
    void stopWatchingWifiSsid();
    void showNetworkList();
    void requestNetworkList();
    void moveToNextStep();
    void resetConnectionStatus();
    void moveToPreviousStep();
    void unsubscribeConnectivity();
    void unregisterXmppListener();
    void connectXmppOnNetworkChange();
}
