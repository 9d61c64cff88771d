package com.ge.commonframework.xmpp;

/**
 * An XMPP failure. Codes: 0 no cache reply, 1 a message could not be sent, 2 certificate not
 * trusted, 3 wrong appliance type and 4 unknown appliance (sent by the appliance), 6 login failed.
 */
public class XmppError {
    private final String jid;
    private final int code;
    private final Detail error;

    XmppError(String jid, int code, Detail error) {
        this.jid = jid;
        this.code = code;
        this.error = error;
    }

    public String getJid() { return jid; }

    public int getCode() { return code; }

    /** What the server answered, null when it answered nothing. */
    public Detail getError() { return error; }

    public static class Detail {
        private final int code;

        Detail(int code) { this.code = code; }

        /** 401 when the server refused the password, else 0. */
        public int getCode() { return code; }
    }
}
