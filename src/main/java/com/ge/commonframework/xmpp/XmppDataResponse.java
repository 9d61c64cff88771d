package com.ge.commonframework.xmpp;

/**
 * One message of an appliance: the method ("cache", "publish", "update"), its uri (the method
 * for now) and, for a publish or an update, one key and its value ("" for a cache reply).
 */
public class XmppDataResponse {
    private final String jid;
    private final String method;
    private final String erdKey;
    private final String erdValue;

    XmppDataResponse(String jid, String method, String erdKey, String erdValue) {
        this.jid = jid;
        this.method = method;
        this.erdKey = erdKey;
        this.erdValue = erdValue;
    }

    public String getJid() { return jid; }

    public String getUri() { return method; }

    public String getMethod() { return method; }

    public String getErdKey() { return erdKey; }

    public String getErdValue() { return erdValue; }
}
