package com.ge.commonframework.https.jsonstructure.event;

/**
 * Body of GET /v1/appliance/{id}/event/{event}; no field of it is read.
 */
public class EventData {
}
