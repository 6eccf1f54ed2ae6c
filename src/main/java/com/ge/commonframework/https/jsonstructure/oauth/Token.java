package com.ge.commonframework.https.jsonstructure.oauth;

/**
 * OAuth token reply of the account server.
 */
public class Token {
    public String token_type;
    public String access_token;
    public String id_token;
}
