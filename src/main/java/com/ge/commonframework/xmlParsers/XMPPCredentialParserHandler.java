/*
 * Fills one XMPPCredential from a SAX response. Start tags clear the text buffer and characters
 * appends text while collecting. The jid, jidpassword, xmppaddress and xmppport end tags store
 * that text unchanged, and other tags are ignored.
 */
package com.ge.commonframework.xmlParsers;

import com.ge.commonframework.dataModel.XMPPCredential;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * this is XML parser for an XMPP credential response
 * 
 */
public class XMPPCredentialParserHandler extends DefaultHandler {

    /**
     * the result of parsing
     */
    private XMPPCredential result;

    /**
     * true when xml tag is found
     */
    private Boolean currentElement;

    /**
     * tag's data
     */
    private String currentValue;

    /**
     * constructor
     */
    public XMPPCredentialParserHandler() {
        currentElement = false;
        currentValue = "";
        // Created here, so getResult returns this object even if no tag matched; a tag that
        // appears twice keeps its last text.
        result = new XMPPCredential();
    }

    /**
     * return parsing result
     * 
     * @return parsing result
     */
    public XMPPCredential getResult() {
        return result;
    }

    @Override
    public void
            startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = true;
        currentValue = "";
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentElement = false;
        // The whole name is compared, so "jidpassword" does not match here and falls through to
        // the next branch.
        if (qName.equalsIgnoreCase("jid")) {
            result.setJid(currentValue);
        } else if (qName.equalsIgnoreCase("jidpassword")) {
            result.setJidPassword(currentValue);
        } else if (qName.equalsIgnoreCase("xmppaddress")) {
            result.setXmppAddress(currentValue);
        } else if (qName.equalsIgnoreCase("xmppport")) {
            // The port is kept as text; nothing here checks that it is numeric.
            result.setXmppPort(currentValue);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentElement) {
            currentValue = currentValue + new String(ch, start, length);
        }
    }
}
