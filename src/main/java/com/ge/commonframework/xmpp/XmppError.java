package com.ge.commonframework.xmpp;

import org.jivesoftware.smack.packet.XMPPError;

/**
 * Class containing the error code and the JID.
 */
public class XmppError
{
    private String jid = "";
    private int code = 0;
    private XMPPError error;

    /**
     * Constructor for the class XmppError. Takes the JID and Errorcode.
     *
     * @param jid
     * @param code
     */
    public XmppError(String jid, int code)
    {
        this.jid = jid;
        this.code = code;
    }

    /**
     * Constructor for the class XmppError. Takes the JID, Errorcode and the Smack error.
     *
     * @param jid
     * @param code
     * @param error
     */
    public XmppError(String jid, int code, XMPPError error)
    {
        this.jid = jid;
        this.code = code;
        this.error = error;
    }

    /**
     * Gets the error code.
     *
     * @return int
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Returns the JID.
     *
     * @return string
     */
    public String getJid()
    {
        return jid;
    }

    /**
     * Gets the corresponding error message.
     *
     * @return XMPPError
     */
    public XMPPError getError()
    {
        return error;
    }
}
