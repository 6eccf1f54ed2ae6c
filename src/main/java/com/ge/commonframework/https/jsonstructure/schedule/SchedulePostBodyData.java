package com.ge.commonframework.https.jsonstructure.schedule;

import com.google.a.a.c_2;

import java.util.ArrayList;

/**
 * Request body for postSchedules. kind starts as a fixed string, and the constructor leaves it
 * unchanged.
 */
public class SchedulePostBodyData {
    @c_2(a = "kind")
    public String kind = "schedule#scheduleListEntry";

    @c_2(a = "userId")
    public String userId = "";

    @c_2(a = "applianceId")
    public String applianceId = "";

    @c_2(a = "name")
    public String name = "";

    @c_2(a = "erds")
    public ArrayList<ScheduleErdItemData> erds = new ArrayList<>();

    @c_2(a = "timezone")
    public String timezone = "";

    @c_2(a = "active")
    public boolean active;

    @c_2(a = "weeklyTime")
    public String weeklyTime = "";

    @c_2(a = "weeklyMonday")
    public boolean weeklyMonday;

    @c_2(a = "weeklyTuesday")
    public boolean weeklyTuesday;

    @c_2(a = "weeklyWednesday")
    public boolean weeklyWednesday;

    @c_2(a = "weeklyThursday")
    public boolean weeklyThursday;

    @c_2(a = "weeklyFriday")
    public boolean weeklyFriday;

    @c_2(a = "weeklySaturday")
    public boolean weeklySaturday;

    @c_2(a = "weeklySunday")
    public boolean weeklySunday;

    /**
     * Copies each field from scheduleItemData, which must not be null. erds is the same list
     * object, not a copy, so a change to either list shows in both.
     */
    public SchedulePostBodyData(String userId, String applianceId, ScheduleItemData scheduleItemData) {
        this.userId = userId;
        this.applianceId = applianceId;
        this.name = scheduleItemData.name;
        this.active = scheduleItemData.active;
        this.erds = scheduleItemData.erds;
        this.timezone = scheduleItemData.timezone;
        this.weeklyTime = scheduleItemData.weeklyTime;
        this.weeklyMonday = scheduleItemData.weeklyMonday;
        this.weeklyTuesday = scheduleItemData.weeklyTuesday;
        this.weeklyWednesday = scheduleItemData.weeklyWednesday;
        this.weeklyThursday = scheduleItemData.weeklyThursday;
        this.weeklyFriday = scheduleItemData.weeklyFriday;
        this.weeklySaturday = scheduleItemData.weeklySaturday;
        this.weeklySunday = scheduleItemData.weeklySunday;
    }
}
