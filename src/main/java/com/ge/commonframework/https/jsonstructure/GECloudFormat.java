/*
 * Holds a cloud db document's header fields, all set by the constructor, and a data list that
 * starts empty and is filled afterwards by adding GECloudData entries.
 */
package com.ge.commonframework.https.jsonstructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud db document ("db#dbListEntry") with its list of key/value entries.
 */
public class GECloudFormat {
    public String kind;
    public String userId;
    public String id;
    public String access;
    public String collection;
    public String name;
    public List<GECloudData> data = new ArrayList<>();

    public GECloudFormat(String kind, String userId, String id, String access, String collection, String name) {
        this.kind = kind;
        this.userId = userId;
        this.id = id;
        this.access = access;
        this.collection = collection;
        this.name = name;
    }
}
