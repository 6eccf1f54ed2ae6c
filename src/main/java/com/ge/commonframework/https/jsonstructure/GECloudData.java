package com.ge.commonframework.https.jsonstructure;

/**
 * One key/value entry of a GECloudFormat document.
 */
public class GECloudData {
    public String key;
    public String value;

    public GECloudData(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
