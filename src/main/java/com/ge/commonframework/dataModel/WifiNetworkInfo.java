package com.ge.commonframework.dataModel;

import java.io.Serializable;

/**
 * A Wi-Fi network an appliance reports (or the user types in) while commissioning. It is passed
 * between screens as an extra, so it is Serializable.
 */
public class WifiNetworkInfo implements Serializable {
    private String ssid = "";
    private String securityMode = "";
    private boolean selected;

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
