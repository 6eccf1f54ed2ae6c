package com.ge.commonframework.https.jsonstructure;

/**
 * Body of the POST /v1/mdt/push reply; no field of it is read.
 */
public class PushTokenResponse {
}
