package com.ge.commonframework.https.jsonstructure.oauth;

/**
 * Body of POST /v1/mdt.
 */
public class MDTFormat {
    public String kind;
    public String app;
    public String os;

    public MDTFormat(String kind, String app, String os) {
        this.kind = kind;
        this.app = app;
        this.os = os;
    }
}
