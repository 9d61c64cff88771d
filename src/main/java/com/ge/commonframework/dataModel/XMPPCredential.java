package com.ge.commonframework.dataModel;

/**
 * The XMPP login given by the API server; stored as the "xmppCredential" JSON (port as text).
 */
public class XMPPCredential {

    public String jid;
    public String jidPassword;
    public String xmppAddress;
    public String xmppPort;
}
