/*
 * The list of time zones; items starts empty rather than null.
 */
package com.ge.commonframework.https.jsonstructure.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GET /v1/timezone.
 */
public class TimeZoneListData {
    public List<TimeZoneItemData> items = new ArrayList<>();
}
