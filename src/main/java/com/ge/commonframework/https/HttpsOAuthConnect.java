package com.ge.commonframework.https;

import android.content.Context;

/**
 * Blocking token request to the account server, for callers already on a worker thread.
 */
public class HttpsOAuthConnect {

    public HttpsOAuthConnect(Context context) {
    }

    // The JSON token set {"token_type", "access_token", "id_token"}, as HttpManager.requestGeToken.
    public ResponseData requestIdToken() {
        return ResponseData.fetch(HttpManager.getInstance().requestGeToken());
    }
}
