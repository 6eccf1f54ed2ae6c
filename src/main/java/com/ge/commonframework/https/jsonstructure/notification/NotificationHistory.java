package com.ge.commonframework.https.jsonstructure.notification;

import java.util.List;

/**
 * Body of GET /v1/appliance/{id}/message: the appliance's past notifications.
 */
public class NotificationHistory {
    public List<Item> items;

    public static class Item {
        public String message;
        public String date;
    }
}
