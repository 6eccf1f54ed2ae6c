/*
 * Request body that the two setters fill; nothing here reads kind or token back.
 */
package com.ge.commonframework.https.jsonstructure;

/**
 * Body of POST /v1/mdt/push.
 */
public class PushTokenRequest {
    private String kind;
    private String token;

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
