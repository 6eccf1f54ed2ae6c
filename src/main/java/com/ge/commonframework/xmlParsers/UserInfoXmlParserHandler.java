/*
 * Fills one UserInfo from a SAX profile response. Each start tag clears the text buffer and turns
 * collection on, and characters appends text while it is on. Each end tag turns collection off and
 * copies the text into the setter picked by the tag name. The two challenge question ids are
 * converted to int; every other value is stored as the collected text.
 */
package com.ge.commonframework.xmlParsers;

import com.ge.commonframework.dataModel.UserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * this is XML parser for a user profile response
 * 
 */
public class UserInfoXmlParserHandler extends DefaultHandler {

    /**
     * the result of parsing
     */
    private UserInfo result;

    /**
     * true when xml tag is found
     */
    private Boolean currentElement;

    /**
     * tag's data
     */
    private String currentValue;

    /**
     * constructor.
     */
    public UserInfoXmlParserHandler() {
        currentElement = false;
        currentValue = "";
        // The result is created here, so getResult returns a UserInfo even when no listed tag
        // appears, and fields for absent tags keep UserInfo's defaults.
        result = new UserInfo();
    }

    /**
     * return parsing result
     * 
     * @return parsing result
     */
    public UserInfo getResult() {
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
        
        // Tags are matched by qualified name ignoring case, so "FirstName" and "FIRSTNAME" both
        // set the first name; unlisted tags, such as a wrapping root, change nothing.
        if (qName.equalsIgnoreCase("firstname")) {
            result.setFirstName(currentValue);
        } else if (qName.equalsIgnoreCase("lastname")) {
            result.setLastName(currentValue);
        } else if (qName.equalsIgnoreCase("address")) {
            result.setAddress(currentValue);
        } else if (qName.equalsIgnoreCase("address2")) {
            result.setAddress2(currentValue);
        } else if (qName.equalsIgnoreCase("city")) {
            result.setCity(currentValue);
        } else if (qName.equalsIgnoreCase("state")) {
            result.setState(currentValue);
        } else if (qName.equalsIgnoreCase("zip")) {
            result.setZip(currentValue);
        } else if (qName.equalsIgnoreCase("country")) {
            result.setCountry(currentValue);
        } else if (qName.equalsIgnoreCase("phone")) {
            result.setPhone(currentValue);
        } else if (qName.equalsIgnoreCase("challengequestionid1")) {
            // An empty element keeps UserInfo's default. parseInt throws on padded or non-numeric
            // text, which stops parsing. Fields already set stay on the result.
            if (currentValue.length() > 0) {
                result.setChallengeQuestion1(Integer.parseInt(currentValue));
            }
        } else if (qName.equalsIgnoreCase("challengequestionid2")) {
            if (currentValue.length() > 0) {
                result.setChallengeQuestion2(Integer.parseInt(currentValue));
            }
        } else if (qName.equalsIgnoreCase("challengeanswer1")) {
            result.setAnswer1(currentValue);
        } else if (qName.equalsIgnoreCase("challengeanswer2")) {
            result.setAnswer2(currentValue);
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentElement) {
            // Text delivered in several chunks is joined, so "Spring" then "field" gives
            // "Springfield".
            currentValue = currentValue + new String(ch, start, length);
        }
    }
}
