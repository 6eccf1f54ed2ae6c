package com.ge.commonframework.https.jsonstructure.schedule;

/**
 * One time zone; name is its offset text, e.g. "GMT+5:30".
 */
public class TimeZoneItemData {
    public String timezone;
    public String name;
}
