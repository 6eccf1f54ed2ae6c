package com.ge.commonframework.https.jsonstructure.nest;

/**
 * Body of GET /v1/db/public/nest; no field of it is read.
 */
public class NestActivation {
}
