package com.ge.commonframework.https;

/**
 * Reply of a request to an appliance during commissioning, handed to an HttpsListener. The
 * status code is kept as text ("200", "900" ...), and the request type names the request it
 * answers ("sendAPT", "chooseNetwork" ...).
 */
public class HttpsResponse {
    private String statusCode;
    private String data;
    private String requestType;

    public HttpsResponse(String statusCode, String requestType) {
        this(statusCode, "", requestType);
    }

    public HttpsResponse(String statusCode, String data, String requestType) {
        this.statusCode = statusCode;
        this.data = data;
        this.requestType = requestType;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getData() {
        return data;
    }

    public String getRequestType() {
        return requestType;
    }
}
