package com.ge.commonframework.https.jsonstructure.nest;

/**
 * Display text of one Nest feature.
 */
public class NestTextItem {
    public String name;
    public String title;
    public String description;
    public String defaultvalue;
}
