package com.ge.commonframework.xmpp;

/**
 * One roster entry: the appliance JID and its presence ("available" or "unavailable").
 */
public class XmppRosterResponse {
    private String jid;
    private String presence;

    public XmppRosterResponse(String jid, String presence) {
        this.jid = jid;
        this.presence = presence;
    }

    public String getJid() {
        return jid;
    }

    public String getPresence() {
        return presence;
    }
}
