package com.ge.commonframework.dataModel;

import java.io.Serializable;

/**
 * A Wi-Fi network seen by the appliance module: its SSID, its security mode as the module names it
 * ("WPA2_AES_PSK", "Disabled", ...) and whether it is checked in the list.
 */
public class WifiNetworkInfo implements Serializable {

    private String ssid = "";
    private String securityMode = "";
    private boolean selected = false;

    public WifiNetworkInfo() {
    }

    public WifiNetworkInfo(String ssid, String securityMode) {
        this.ssid = ssid;
        this.securityMode = securityMode;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(String securityMode) {
        this.securityMode = securityMode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
