/*
 * Error codes that XmppManager wraps in XmppError and sends to listeners' onError, plus a table of
 * readable messages for those codes.
 */
package com.ge.commonframework.xmpp;

public class XmppErrorCode {
    public static final int REQUEST_CACHE_TIME_OUT = 0x00;
    public static final int APPLIANCE_PRESENCE_UNAVAILABLE = 0x01;
    public static final int INVALID_CERTIFICATE = 0x02;
    public static final int WRONG_APPLIANCE_TYPE = 0x03;
    public static final int UNKNOWN_APPLIANCE_TYPE = 0x04;
    public static final int XMPP_CONNECTION_CLOSED = 0x05;
    public static final int XMPP_CONNECTION_ERROR = 0x06;
    public static final int XMPP_AUTHENTICATION_ERROR = 0x07;

    public static final String XMPP_AUTHENTICATION_ERROR_MESSAGE = "SASL authentication failed using mechanism DIGEST-MD5";

    /**
     * Each entry's position equals its code, so the entries must stay in the order of the
     * constants 0x00 to 0x06.
     */
    private static final String [] errorMessages = {
            "'requestCache' time out",
            "Target appliance is offline",
            "XMPP certificate is invalid",
            "appliance type is not correct",
            "appliance type is unknown(0xff)",
            "Xmpp server connection was lost",
            "Xmpp server connection error occured, check XMPPError code for more detail"
    };

    public static final String getMessage(int errCode){
        // A code at or beyond the table's end gets an empty string; for example,
        // XMPP_AUTHENTICATION_ERROR (7) equals the table length of 7, so it yields "".
        return (errCode < errorMessages.length) ? errorMessages[errCode] : "";
    }
}
