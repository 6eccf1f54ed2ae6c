package com.ge.commonframework.xmlParsers;

import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceRegistry;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * this is XML parser for an appliance list response
 * 
 */
public class AppliancesListXmlParserHandler extends DefaultHandler {

    /**
     * the result of parsing
     */
    private ArrayList<ApplianceInfo> mResult;

    /**
     * true when xml tag is found
     */
    private Boolean mCurrentElement;

    /**
     * xml tag's data
     */
    private String mCurrentValue;

    /**
     * appliance info
     */
    private ApplianceInfo mAppliance;

    /**
     * constructor.
     */
    public AppliancesListXmlParserHandler() {
        mCurrentElement = false;
        mCurrentValue = "";
        mAppliance = null;
        mResult = new ArrayList<ApplianceInfo>();
    }

    /**
     * @return array of appliance info objects
     */
    public ArrayList<ApplianceInfo> getResult() {
        return mResult;
    }

    /**
     * Every start tag clears the text buffer, so endElement sees only text that follows the latest
     * start tag. An "appliance" start tag, matched in any case as the closing tag is, begins a
     * fresh object for the child tags to fill.
     */
    @Override
    public void
            startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mCurrentElement = true;
        mCurrentValue = "";
        if (qName.equalsIgnoreCase("appliance")) {
            mAppliance = new ApplianceInfo();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        mCurrentElement = false;
        // Child tags write into mAppliance, so they must sit inside an "appliance" element. Before
        // the first one, mAppliance is null.
        if (qName.equalsIgnoreCase("jidfull")) {
            mAppliance.setApplianceId(mCurrentValue);
        } else if (qName.equalsIgnoreCase("model")) {
            mAppliance.setSerialNumber(mCurrentValue, true);
        } else if (qName.equalsIgnoreCase("serial")) {
            mAppliance.setModelNumber(mCurrentValue, true);
        } else if (qName.equalsIgnoreCase("mac")) {
            mAppliance.setFirmwareVersion(mCurrentValue);
        } else if (qName.equalsIgnoreCase("type")) {
            // type "APPL" is mapped to code "07"
            if (mCurrentValue.equals("APPL")) {
                // The match is exact and case-sensitive. Any other text, including empty, is
                // stored unchanged.
                mCurrentValue = "07";
            }
            mAppliance.setTypeCode(mCurrentValue);
        } else if (qName.equalsIgnoreCase("nickname")) {
            mAppliance.setApplianceType(mCurrentValue);
        } else if (qName.equalsIgnoreCase("appliance")) {
            // A later "appliance" start tag assigns a new object rather than changing this one, so
            // list entries stay distinct.
            mResult.add(mAppliance);
            // While configured is set, one simulator entry follows each parsed appliance. Three
            // appliances yield six entries.
            if (ApplianceRegistry.configured) {
                mResult.add(simulatorApplianceFotTest());
            }
        }

    }

    /**
     * SAX may deliver one element's text in several chunks, so they are appended. "AB" then "C"
     * gives "ABC".
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (mCurrentElement) {
            mCurrentValue = mCurrentValue + new String(ch, start, length);
        }
    }

    /**
     * creating ApplianceInfo for fake simulator appliance
     * 
     * @return appliance info of the virtual device
     */
    private ApplianceInfo simulatorApplianceFotTest() {
        // A new object is built on each call, so every appended simulator entry is a separate
        // instance.
        ApplianceInfo appliance = new ApplianceInfo();
        appliance.setApplianceId(ApplianceRegistry.accountId);
        appliance.setFirmwareVersion(ApplianceRegistry.accountSecret);
        appliance.setTypeCode(ApplianceRegistry.accountToken);
        appliance.setSerialNumber(ApplianceRegistry.accountRegion, true);
        appliance.setModelNumber("", true);
        appliance.setApplianceType("virtual device");
        appliance.setPresence("available");
        return appliance;
    }
}
