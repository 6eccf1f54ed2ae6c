/*
 * Holds the notification items of one product line; items starts as an empty list rather than
 * null.
 */
package com.ge.commonframework.https.jsonstructure.notification;

import java.util.ArrayList;

/**
 * Body of GET /v1/notification/{productline}.
 */
public class NotificationDataList {
    public ArrayList<NotificationData> items = new ArrayList<>();
}
