package com.ge.commonframework.https;

import android.content.Context;

/**
 * Blocking requests about third-party services, for callers already on a worker thread.
 */
public class HttpsThirdPartyConnect {

    public HttpsThirdPartyConnect(Context context) {
    }

    // JSON {"items":[{"data":[{"value":"true"}]}]}; no items when Nest was never activated.
    public ResponseData getNestActivationStatus(String authorization) {
        return ResponseData.fetch(HttpManager.getInstance().getNestActivationStatus(authorization));
    }
}
