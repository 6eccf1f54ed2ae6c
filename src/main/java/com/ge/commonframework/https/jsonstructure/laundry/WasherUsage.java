package com.ge.commonframework.https.jsonstructure.laundry;

/**
 * Body of the washer usage event; no field of it is read.
 */
public class WasherUsage {
}
