/*
 * Builds the JSON body for posting a schedule, with Gson writing each field under its
 * @SerializedName key. The constructor copies a ScheduleItemData field by field and adds the user
 * and appliance ids. The kind field keeps its fixed default.
 */
package com.ge.commonframework.https.jsonstructure.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SchedulePostBodyData {
    @SerializedName("kind")
    public String kind = "schedule#scheduleListEntry";

    @SerializedName("userId")
    public String userId = "";

    @SerializedName("applianceId")
    public String applianceId = "";

    @SerializedName("name")
    public String name = "";

    @SerializedName("erds")
    public ArrayList<ScheduleErdItemData> erds = new ArrayList<>();

    @SerializedName("timezone")
    public String timezone = "";

    @SerializedName("active")
    public boolean active;

    @SerializedName("weeklyTime")
    public String weeklyTime = "";

    @SerializedName("weeklyMonday")
    public boolean weeklyMonday;

    @SerializedName("weeklyTuesday")
    public boolean weeklyTuesday;

    @SerializedName("weeklyWednesday")
    public boolean weeklyWednesday;

    @SerializedName("weeklyThursday")
    public boolean weeklyThursday;

    @SerializedName("weeklyFriday")
    public boolean weeklyFriday;

    @SerializedName("weeklySaturday")
    public boolean weeklySaturday;

    @SerializedName("weeklySunday")
    public boolean weeklySunday;

    /**
     * scheduleItemData must not be null. The erds list is shared, not copied, so a later change to
     * that list in the ScheduleItemData also shows up in this body until it is serialized.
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
