package com.ge.commonframework.https.jsonstructure;

/**
 * One appliance of the account: its XMPP jid, type code ("07"), nickname, model, serial number
 * and MAC address (12 hex digits).
 */
public class ApplianceItem {

    private String jid;
    private String type;
    private String nickname;
    private String modelNumber;
    private String serialNumber;
    private String macAddress;

    public String getJid() {
        return jid;
    }

    public String getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
