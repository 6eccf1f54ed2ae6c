/*
 * Turns a SAX stream of notification elements into a list of NotificationData. startElement clears
 * the shared text buffer and, on a notification tag, starts a new object. characters appends text
 * while the flag is set. endElement copies the buffered text into the setter picked by the tag
 * name, and adds the object to the list when its notification tag closes. Child tags are applied
 * to the object opened by the latest notification tag, so they must sit inside one.
 */
package com.ge.commonframework.xmlParsers;

import android.annotation.SuppressLint;

import com.ge.commonframework.https.jsonstructure.notification.NotificationData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * this is XML parser for a notification list response
 * 
 */
@SuppressLint("UseSparseArrays")
public class NotificationByProductlineXmlParserHandler extends DefaultHandler {

    /**
     * the result of parsing
     */
    private ArrayList<NotificationData> mResult;

    /**
     * true when xml tag is found
     */
    private Boolean mCurrentElement;

    /**
     * xml tag's data
     */
    private String mCurrentValue;

    /**
     * Object being filled for the current notification element; it is replaced at each opening
     * notification tag and added to the list when that tag closes.
     */
    private NotificationData notification;

    private int sequence;

    /**
     * constructor.
     */
    public NotificationByProductlineXmlParserHandler() {
        mCurrentElement = false;
        mCurrentValue = "";
        notification = null;
        mResult = new ArrayList<NotificationData>();
    }

    /**
     * @return array of notification data objects
     */
    public ArrayList<NotificationData> getResult() {
        return mResult;
    }

    @Override
    public void
            startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mCurrentElement = true;
        mCurrentValue = "";
        // The match ignores case, as the closing tags below do.
        if (qName.equalsIgnoreCase("notification")) {
            notification = new NotificationData();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Turning collection off here drops text that follows a closing tag, such as whitespace
        // between sibling tags, until the next start tag clears the buffer.
        mCurrentElement = false;
        if (qName.equalsIgnoreCase("sequence")) {
            notification.setSequence(mCurrentValue);
        } else if (qName.equalsIgnoreCase("name")) {
            notification.setName(mCurrentValue);
        } else if (qName.equalsIgnoreCase("displayname")) {
            notification.setDisplayName(mCurrentValue);
        } else if (qName.equalsIgnoreCase("description")) {
            notification.setDescription(mCurrentValue);
        } else if (qName.equalsIgnoreCase("defaultvalue")) {

            // Only the exact text "1" gives true; "0", "true", an empty element or a padded " 1"
            // all give false.
            if (mCurrentValue.equals("1")) {
                notification.setDefaultValue(Boolean.parseBoolean("true"));
            }
            else {
                notification.setDefaultValue(Boolean.parseBoolean("false"));
            }
        } else if (qName.equalsIgnoreCase("notification")) {

            mResult.add(notification);

        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (mCurrentElement) {
            mCurrentValue = mCurrentValue + new String(ch, start, length);
        }
    }

}
