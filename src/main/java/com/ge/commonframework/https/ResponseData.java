package com.ge.commonframework.https;

/**
 * Result of one HttpsConnect request: the HTTP status (or one of the special codes 400, 500, 900
 * and 1000 that sendRequest sets) and the body text.
 */
public class ResponseData {
    private int status;
    private String data;

    public ResponseData(int status, String data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
