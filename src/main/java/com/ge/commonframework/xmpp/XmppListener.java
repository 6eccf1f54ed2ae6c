package com.ge.commonframework.xmpp;

import java.util.ArrayList;

/**
 * The listener for receiving XMPP events.
 * A class that is interested in processing XMPP events extends this class,
 * and the object created with that class is registered with XMPP manager,
 * using the addListener method.
 *
 */
public abstract class XmppListener{
    /**
     * On roster updated.
     *
     * @param xmppRoster : list of XMPP roster.
     */
    public void onRosterUpdated(ArrayList<XmppRosterResponse> xmppRoster){}

    /**
     * On presence updated.
     *
     * @param userResponse : a XMPP roster response that has been updated.
     */
    public void onPresenceUpdated(XmppRosterResponse userResponse){}

    /**
     * On received data.
     *
     * @param dataResponse : a XMPP data response that has been received.
     */
    public void onReceivedData(XmppDataResponse dataResponse){}

    /**
     * Callback function for Error received
     *
     * @param xmppError : a XMPP error.
     */
    public void onError(XmppError xmppError){}

    /**
     * On received data.
     *
     */
    public void onReceivedData(){}

    /**
     * On checked certificate.
     *
     * @param isValid : true if certificate is valid.
     */
    public void onCheckCertificate(boolean isValid){}
}
