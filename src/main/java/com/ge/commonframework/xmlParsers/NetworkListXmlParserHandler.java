package com.ge.commonframework.xmlParsers;

import com.ge.commonframework.dataModel.WifiNetworkInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * this is XML parser for a wifi network list response
 * 
 * 
 */
public class NetworkListXmlParserHandler extends DefaultHandler {

    /**
     * the result of parsing
     */
    private ArrayList<WifiNetworkInfo> mResult;

    /**
     * true when xml tag is found
     */
    private Boolean mCurrentElement;

    /**
     * xml tag's data
     */
    private String mCurrentValue;

    /**
     * network info
     */
    private WifiNetworkInfo mNetworkInfo;

    /**
     * constructor.
     */
    public NetworkListXmlParserHandler() {
        mCurrentElement = false;
        mCurrentValue = "";
        mNetworkInfo = null;
        mResult = new ArrayList<WifiNetworkInfo>();
    }

    /**
     * @return array of wifi network info objects
     */
    public ArrayList<WifiNetworkInfo> getResult() {
        return mResult;
    }

    /**
     * The "networks" start tag is matched in any case, as its closing tag is, and each such
     * element becomes one entry. The buffer resets at every start tag.
     */
    @Override
    public void
            startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mCurrentElement = true;
        mCurrentValue = "";
        if (qName.equalsIgnoreCase("networks")) {
            mNetworkInfo = new WifiNetworkInfo();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        mCurrentElement = false;
        if (qName.equalsIgnoreCase("ssid")) {
            // ssid longer than 32 chars is trimmed to 32 chars
            if (mCurrentValue.length() > 32) {
                // Counts Java chars, not bytes. A 40-character value keeps its first 32
                // characters.
                mCurrentValue = mCurrentValue.substring(0, 32);
            }
            // ssid and securityMode need an open "networks" element, because mNetworkInfo is null
            // before the first one.
            mNetworkInfo.setSsid(mCurrentValue);
        } else if (qName.equalsIgnoreCase("securityMode")) {
            mNetworkInfo.setSecurityMode(mCurrentValue);
        } else if (qName.equalsIgnoreCase("networks")) {
            // The entry is added only at its closing tag, after its children have been applied.
            mResult.add(mNetworkInfo);
        }
    }

    /**
     * Text chunks for one element are appended in order.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (mCurrentElement) {
            mCurrentValue = mCurrentValue + new String(ch, start, length);
        }
    }
}
