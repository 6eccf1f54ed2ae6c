package com.ge.commonframework.https.jsonstructure;

/**
 * Body of POST /v1/user/connectedterms.
 */
public class PrivacyPolicyPostData {
    public String userId;
    public boolean termsConnectedAccepted;
}
