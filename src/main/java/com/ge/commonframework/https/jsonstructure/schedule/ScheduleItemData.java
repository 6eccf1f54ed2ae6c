/*
 * Holds an editable appliance schedule: a name, an active flag, the erd/value pairs it sets, a
 * timezone, a weekly time and one flag for each weekday. It moves between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must read and write the fields in exactly
 * the same order, with each boolean packed as one byte. Adding or moving a field on one side
 * without the other shifts every later read.
 */
package com.ge.commonframework.https.jsonstructure.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScheduleItemData implements Parcelable {
    public String name = "";
    public boolean active;
    /**
     * Starts as an empty list, not null, so a schedule with no erds still parcels as an empty
     * list.
     */
    public ArrayList<ScheduleErdItemData> erds = new ArrayList<>();
    public String timezone = "";
    public String weeklyTime = "";
    public boolean weeklyMonday;
    public boolean weeklyTuesday;
    public boolean weeklyWednesday;
    public boolean weeklyThursday;
    public boolean weeklyFriday;
    public boolean weeklySaturday;
    public boolean weeklySunday;

    /**
     * Leaves every field at its default: empty strings, an empty erds list and all flags false.
     */
    public ScheduleItemData() {

    }

    protected ScheduleItemData(Parcel in) {
        name = in.readString();
        active = in.readByte() != 0;
        // A fresh list is created first because readList appends into the list it is given. The
        // class loader lets the Parcel rebuild each ScheduleErdItemData element through its
        // CREATOR.
        erds = new ArrayList<>();
        in.readList(erds, ScheduleErdItemData.class.getClassLoader());
        timezone = in.readString();
        weeklyTime = in.readString();
        weeklyMonday = in.readByte() != 0;
        weeklyTuesday = in.readByte() != 0;
        weeklyWednesday = in.readByte() != 0;
        weeklyThursday = in.readByte() != 0;
        weeklyFriday = in.readByte() != 0;
        weeklySaturday = in.readByte() != 0;
        weeklySunday = in.readByte() != 0;
    }

    public static final Creator<ScheduleItemData> CREATOR = new Creator<ScheduleItemData>() {
        @Override
        public ScheduleItemData createFromParcel(Parcel in) {
            return new ScheduleItemData(in);
        }

        @Override
        public ScheduleItemData[] newArray(int size) {
            return new ScheduleItemData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Each boolean is written as the byte 1 or 0, and the Parcel constructor turns any nonzero
        // byte back into true.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeList(erds);
        dest.writeString(timezone);
        dest.writeString(weeklyTime);
        dest.writeByte((byte) (weeklyMonday ? 1 : 0));
        dest.writeByte((byte) (weeklyTuesday ? 1 : 0));
        dest.writeByte((byte) (weeklyWednesday ? 1 : 0));
        dest.writeByte((byte) (weeklyThursday ? 1 : 0));
        dest.writeByte((byte) (weeklyFriday ? 1 : 0));
        dest.writeByte((byte) (weeklySaturday ? 1 : 0));
        dest.writeByte((byte) (weeklySunday ? 1 : 0));
    }
}
