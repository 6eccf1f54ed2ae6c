/*
 * Plain data holder for XMPP login details that Gson can fill from JSON, where the keys
 * "password", "address" and "port" map to the renamed fields and the other fields use their own
 * names. Every field starts as an empty string, so getters return "" rather than null until a
 * value is set.
 */
package com.ge.commonframework.dataModel;

import com.google.gson.annotations.SerializedName;

public class XMPPCredential {

    private String userId = "";
    private String jid = "";

    /**
     * Gson reads and writes this field under the JSON key "password", not the field name.
     */
    @SerializedName("password")
    private String jidPassword = "";

    @SerializedName("address")
    private String xmppAddress = "";

    @SerializedName("port")
    private String xmppPort = "";

    public XMPPCredential() {
    }

    /**
     * Leaves userId at its default, so credentials built here carry no user id until setUserId is
     * called.
     */
    public XMPPCredential(String jid, String jidPassword, String xmppAddress, String xmppPort) {
        this.jid = jid;
        this.jidPassword = jidPassword;
        this.xmppAddress = xmppAddress;
        this.xmppPort = xmppPort;
    }

    public String getUserId(){
        return this.userId;
    }
    public void setUserId(String userId) {
        this.userId  = userId;
    }

    public String getJid() {
        return this.jid;
    }
    public void setJid(String jid) {
        this.jid  = jid;
    }

    public String getJidPassword() {
        return this.jidPassword;
    }
    public void setJidPassword(String jidPassword) {
        this.jidPassword  = jidPassword;
    }

    public String getXmppAddress() {
        return this.xmppAddress;
    }
    public void setXmppAddress(String xmppAddress) {
        this.xmppAddress  = xmppAddress;
    }

    public String getXmppPort() {
        return this.xmppPort;
    }
    public void setXmppPort(String xmppPort) {
        this.xmppPort  = xmppPort;
    }

    @Override
    public String toString() {
        // Builds a JSON-like string by plain concatenation; userId is not included and quotes
        // inside values are not escaped.
        return  "{jid:\""+this.jid+"\", jidPassword:\""+this.jidPassword+"\", xmppAddress:\""+this.xmppAddress+"\", xmppPort:\""+this.xmppPort+"\"}";
    }

}
