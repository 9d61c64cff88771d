package com.ge.commonframework.xmpp;

/** One appliance of the roster: its jid and "available" or "unavailable". */
public class XmppRosterResponse {
    private final String jid;
    private final String presence;

    XmppRosterResponse(String jid, String presence) {
        this.jid = jid;
        this.presence = presence;
    }

    public String getJid() { return jid; }

    public String getPresence() { return presence; }
}
