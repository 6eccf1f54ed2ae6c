package com.ge.commonframework.https.jsonstructure.schedule;

/**
 * Body of GET /v1/appliance/{id}/schedule; no field of it is read.
 */
public class ScheduleListData {
}
