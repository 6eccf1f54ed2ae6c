package com.ge.commonframework.https.jsonstructure;

/**
 * One entry of ApplianceList.
 */
public class ApplianceItem {
    private String applianceId = "";
    private String jid = "";
    private String nickname = "";
    private String type = "";

    /**
     * The appliance MAC address.
     */
    public String getApplianceId() {
        return applianceId;
    }

    /**
     * The local part of the appliance JID, without "@" and domain.
     */
    public String getJid() {
        return jid;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Product line name, e.g. "Refrigerator", "Oven" or "Dishwasher".
     */
    public String getType() {
        return type;
    }
}
