package com.ge.commonframework.https.jsonstructure;

/**
 * One user preference, read from /v1/preference and posted to /v1/preference/{name}.
 */
public class PreferenceItem {
    public String userId;
    public String name;
    public String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
