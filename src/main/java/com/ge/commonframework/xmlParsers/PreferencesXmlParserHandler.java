package com.ge.commonframework.xmlParsers;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is XML parser for a preference list response
 * 
 */
public class PreferencesXmlParserHandler extends DefaultHandler {

    /**
     * the result of parsing, is string array for result data
     */
    private ArrayList<String> mResult;

    /**
     * name/value pair
     */
    private String mName, mData;

    /**
     * true while inside a preference tag
     */
    private boolean found = false;

    /**
     * constructor.
     */
    public PreferencesXmlParserHandler() {
        mName = null;
        mData = "";
        mResult = new ArrayList<String>();
    }

    /**
     * @return parsing result
     */
    public ArrayList<String> getResult() {
        return mResult;
    }

    /**
     * The buffer clears at every start tag. The name comes from the "name" attribute and is null
     * when the attribute is absent.
     */
    @Override
    public void
            startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mData = "";
        if (qName.equalsIgnoreCase(SingleDataXmlParserHandler.PREFERENCE)) {
            mName = attributes.getValue("name");
            found = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Any end tag stops collection, so text after a nested child's end tag is dropped.
        found = false;
        if (qName.equalsIgnoreCase(SingleDataXmlParserHandler.PREFERENCE)) {
            // Entries are name and text joined by "-". name="units" with text "metric" gives
            // "units-metric".
            mResult.add(mName + "-" + mData);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (found) {
            mData = mData + new String(ch, start, length);
        }
    }

}
