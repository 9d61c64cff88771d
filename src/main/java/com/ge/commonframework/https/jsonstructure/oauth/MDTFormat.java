package com.ge.commonframework.https.jsonstructure.oauth;

/**
 * The mobile device token login: sent with kind, app id and os; the answer also carries the mdt.
 */
public class MDTFormat {

    public String kind;
    public String appId;
    public String os;
    public String mdt;

    public MDTFormat(String kind, String appId, String os) {
        this.kind = kind;
        this.appId = appId;
        this.os = os;
    }
}
