package com.ge.commonframework.https;

/**
 * Answers of the appliance Wi-Fi module to HttpsAsyncSocket requests, one callback per request
 * type; onError when the module could not be reached. Called off the UI thread.
 */
public abstract class HttpsListener {

    public void onReceivedNetworkList(HttpsResponse response) {
    }

    public void onReceivedMacAddress(HttpsResponse response) {
    }

    public void onReceivedGetCurrentVersion(HttpsResponse response) {
    }

    public void onSendNetworkInformation(HttpsResponse response) {
    }

    public void onSendApt(HttpsResponse response) {
    }

    public void onError(HttpsResponse response) {
    }
}
