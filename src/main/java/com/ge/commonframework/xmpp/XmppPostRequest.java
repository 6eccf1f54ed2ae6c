/*
 * Holds one tracked POST for an appliance's ERD key; the tracker reuses the object for each later
 * POST to that key, overwriting its msgId, value and status.
 */
package com.ge.commonframework.xmpp;

/**
 * <h1>XmppPostRequest</h1>
 * This class is internally used to store a POST request.
 */
class XmppPostRequest {
    /**
     * The tracker drops the request after this delay, even if it was acknowledged.
     */
    public static final int TIMEOUT_MILLISECOND = 5000;
    public static final int STATUS_DEFAULT = -1;
    public static final int STATUS_POSTING = 0;
    public static final int STATUS_ACKNOWLEDGED = 1;
    /**
     * Only an acknowledged request lets a matching PUBLISH stop tracking early.
     */
    public int status = STATUS_DEFAULT;

    public String msgId;
    public String applianceJid;
    public String erdKey;
    public String erdValue;

    public XmppPostRequest (String msgId,
                            String applianceJid,
                            String erdKey,
                            String erdValue,
                            int status) {
        this.msgId = msgId;
        this.applianceJid = applianceJid;
        this.erdKey = erdKey;
        this.erdValue = erdValue;
        this.status = status;
    }
}
