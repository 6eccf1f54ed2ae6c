/*
 * Key/value pair that is fixed by the constructor and only read back through the getters.
 */
package com.ge.commonframework.https.jsonstructure.nest;

/**
 * One key/value entry of a Nest document.
 */
public class NestData {
    private String key;
    private String value;

    public NestData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
