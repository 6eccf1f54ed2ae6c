package com.ge.commonframework.xmlParsers;

import android.annotation.SuppressLint;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * this is XML parser for a challenge question list response
 * 
 */
@SuppressLint("UseSparseArrays")
public class ChallengeQuestionsXmlParserHandler extends DefaultHandler {

    /**
     * the result of parsing
     */
    private HashMap<Integer, String> mResult;

    /**
     * challenge question, temp value in parsing
     */
    private String mQuestion;

    /**
     * challenge id, temp value in parsing
     */
    private int mId;

    /**
     * true when xml tag is found
     */
    private Boolean mCurrentElement;

    /**
     * xml tag's data
     */
    private String mCurrentValue;

    /**
     * constructor
     */
    public ChallengeQuestionsXmlParserHandler() {
        mQuestion = "";
        mId = 0;
        mCurrentElement = false;
        mCurrentValue = "";
        mResult = new HashMap<Integer, String>();
    }

    /**
     * get parsing result
     * 
     * @return parsing result
     */
    public HashMap<Integer, String> getResult() {
        return mResult;
    }

    /**
     * Clearing on every start tag keeps each child's text separate from the previous one.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mCurrentElement = true;
        mCurrentValue = "";
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        mCurrentElement = false;
        if (qName.equalsIgnoreCase("challengequestionid")) {
            // parseInt throws on empty, padded or non-numeric text, such as " 3". That stops the
            // whole parse.
            mId = Integer.parseInt(mCurrentValue);
        } else if (qName.equalsIgnoreCase("challengequestiontext")) {
            mQuestion = mCurrentValue;
        } else if (qName.equalsIgnoreCase("challengequestion")) {
            // mId and mQuestion are not reset between questions. A question missing a child reuses
            // the previous value, and a repeated id replaces the earlier text.
            mResult.put(mId, mQuestion);
        }
    }

    /**
     * Text may arrive in several chunks, so they are appended.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (mCurrentElement) {
            mCurrentValue = mCurrentValue + new String(ch, start, length);
        }
    }

}
