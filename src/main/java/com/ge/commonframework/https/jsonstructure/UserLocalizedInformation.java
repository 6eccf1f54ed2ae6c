package com.ge.commonframework.https.jsonstructure;

/**
 * Body of GET /v1/user. termsConnectedAccepted is the text "true" once the terms are accepted.
 */
public class UserLocalizedInformation {
    public String userId;
    public String country;
    public String termsConnectedAccepted;
}
