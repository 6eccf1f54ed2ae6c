package com.ge.commonframework.xmlParsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * this is XML parser that reads the text of a single target tag
 * 
 */
public class SingleDataXmlParserHandler extends DefaultHandler {

    /**
     * the result of parsing
     */
    private String result;

    /**
     * true when xml tag is found
     */
    private boolean flag;

    /**
     * text collected inside the matched tag
     */
    private final StringBuilder text = new StringBuilder();

    /**
     * xml tag
     */
    private String tag;

    /**
     * mobile device token
     */
    public final static String MOBILE_DEVICE_TOKEN = "mobiledevicetoken";

    /**
     * xmpp address
     */
    public final static String XMPP_ADDR = "xmppaddress";

    /**
     * xmpp port
     */
    public final static String XMPP_PORT = "xmppport";

    /**
     * xmpp jid
     */
    public final static String XMPP_JID = "jid";

    /**
     * xmpp jid password
     */
    public final static String XMPP_JIDPASS = "jidpassword";

    /**
     * registration status
     */
    public final static String REGISTRATION_STATUS = "status";

    /** provisioning token */
    public final static String PROVISIONING_TOKEN = "applianceprovisioningtoken";

    /**
     * model validate result
     */
    public final static String MODEL_VALIDATE = "status";

    /**
     * challege question
     */
    public final static String CHALLEGE_Q = "question";

    /**
     * challege question id
     */
    public final static String CHALLEGE_ID = "challengeid";

    /**
     * mac id
     */
    public final static String MACID = "macid";

    /**
     * Holds the same tag as MACID, so either constant selects "macid".
     */
    public final static String MAC_ID = "macid";

    /**
     * current version
     */
    public final static String CURRENT_VERSION = "version";

    /**
     * available version
     */
    public final static String AVAILABLE_VERSION = "version";

    /**
     * registration token
     */
    public final static String REGISTRATION_TOKEN = "registrationtoken";

    /**
     * PreferencesXmlParserHandler also uses this tag to match its element.
     */
    public final static String PREFERENCE = "preference";

    /**
     * constructor.
     */
    public SingleDataXmlParserHandler() {
        // Until setTag is called, tag is null. equalsIgnoreCase(null) is false, so nothing matches
        // and the result stays null.
        flag = false;
        tag = null;
        result = null;
    }

    /**
     * @return parsing result
     */
    public String getResult() {
        return result;
    }

    /**
     * set target tag
     * 
     * @param s
     *            target tag
     */
    public void setTag(String s) {
        // Must be set before parsing starts. Matching ignores case.
        tag = s;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Each matching start tag re-arms the flag, so the last matching element with text sets
        // the result. Text is collected until the matching end tag.
        if (qName.equalsIgnoreCase(tag)) {
            flag = true;
            text.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (flag && qName.equalsIgnoreCase(tag)) {
            if (text.length() > 0) {
                result = text.toString();
            }
            flag = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (flag) {
            // All text chunks inside the matched element are joined. Text delivered as "AB" then
            // "C" yields "ABC".
            text.append(ch, start, length);
        }
    }

}
