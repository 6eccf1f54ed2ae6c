package com.ge.commonframework.https.jsonstructure.notification;

/**
 * Body of GET /v1/appliance/{id}/message; no field of it is read.
 */
public class NotificationHistory {
}
