package com.ge.commonframework.https.jsonstructure;

/**
 * Body of the POST /v1/provision reply.
 */
public class ApplianceProvisioningToken {
    public String apt;
}
