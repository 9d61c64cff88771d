package com.ge.commonframework.appliance;

/**
 * The record of one appliance: its ids, type code and names. Its ERD values and presence are kept
 * by ApplianceStore under the same jid.
 */
public class ApplianceInfo {
    private String id = "";
    private String jid = "";
    private String type = "";
    private String name = "";
    private String nickname = "";
    private String modelNumber = "";
    private String serialNumber = "";
    private String macAddress = "";

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getJid() { return jid; }

    void setJid(String jid) { this.jid = jid; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    /** The name shown for the appliance: the nickname, or the display name when it has none. */
    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void setDisplayName(String name) { this.name = name; }

    String getNickname() { return nickname; }

    /** The second argument is kept for the callers; the nickname also becomes the shown name. */
    public void setNickname(String nickname, boolean unused) {
        this.nickname = nickname;
        if (nickname != null && !nickname.isEmpty()) name = nickname;
    }

    public String getModelNumber() { return modelNumber; }

    public void setModelNumber(String modelNumber) { this.modelNumber = modelNumber; }

    String getSerialNumber() { return serialNumber; }

    public void setSerialNumber(String serialNumber, boolean unused) { this.serialNumber = serialNumber; }

    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    /** The presence of the appliance ("available", "unavailable", "unknown"). */
    public void setStatus(String presence) { ApplianceStore.getInstance().setPresence(jid, presence); }

    /** The stored hex value of an ERD, "" when absent. */
    public String getErdValue(String erd) { return ApplianceStore.getInstance().getValue(jid, erd); }

    /** Forgets the cached ERD values, so stale values are not shown after the app comes back. */
    public void reset() { ApplianceStore.getInstance().clearCache(jid); }
}
