/*
 * Holds a push token and its kind, which are set through setters and have no getters.
 */
package com.ge.commonframework.https.jsonstructure;

public class PushTokenRequest {

    private String kind;
    private String token;

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
