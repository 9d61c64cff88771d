package com.ge.commonframework.xmpp;

import java.util.ArrayList;

/** Receives what XmppManager hears, on the main thread. Only the callbacks needed are overridden. */
public abstract class XmppListener {
    /** The appliances of the roster with their presence, after login and on every change. */
    public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) {}

    /** A cache reply, a publish or an update message of an appliance, already in ApplianceStore. */
    public abstract void onReceivedData(XmppDataResponse response);

    public void onError(XmppError error) {}
}
