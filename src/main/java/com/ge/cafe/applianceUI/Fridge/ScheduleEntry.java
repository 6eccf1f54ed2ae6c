/*
 * Holds one schedule entry: an attribute code and a value to apply, a name, a timezone, a one-time
 * date-time, a weekly time and one flag per weekday. An entry is built from a JSON object, created
 * new from a name and value, or rebuilt from a Parcel. toJson turns an entry back into JSON for a
 * given jid, and getDisplayTime formats the weekly time for display.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleEntry implements Parcelable {
    public boolean enabled;
    public String erd;
    public String name;
    public String timezone;
    public String onceDateTime;
    public String value;
    public String weeklyTime;
    public boolean weeklyMonday;
    public boolean weeklyTuesday;
    public boolean weeklyWednesday;
    public boolean weeklyThursday;
    public boolean weeklyFriday;
    public boolean weeklySaturday;
    public boolean weeklySunday;

    /**
     * Missing or unreadable keys fall back to "" for strings and false for flags, so partial data
     * never makes this constructor throw. enabled is always set to true.
     */
    public ScheduleEntry(JSONObject data) {
        enabled = true;
        name = getJsonString("name", data);
        erd = getJsonString("erd", data);
        onceDateTime = getJsonString("onceDateTime", data);
        timezone = getJsonString("timezone", data);
        value = getJsonString("value", data);
        weeklyTime = getJsonString("weeklyTime", data);
        weeklyFriday = getJsonBoolean("weeklyFriday", data);
        weeklyMonday = getJsonBoolean("weeklyMonday", data);
        weeklySaturday = getJsonBoolean("weeklySaturday", data);
        weeklySunday = getJsonBoolean("weeklySunday", data);
        weeklyThursday = getJsonBoolean("weeklyThursday", data);
        weeklyTuesday = getJsonBoolean("weeklyTuesday", data);
        weeklyWednesday = getJsonBoolean("weeklyWednesday", data);
    }

    /**
     * A JSONException, such as from a missing key, is swallowed and the empty default is returned.
     */
    private String getJsonString(String key, JSONObject data) {
        String result = "";

        try {
            result = data.getString(key);
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Flags follow the same pattern: false is returned when the key is missing or getBoolean
     * cannot read the value as a boolean.
     */
    private boolean getJsonBoolean(String key, JSONObject data) {
        boolean result = false;

        try {
            result = data.getBoolean(key);
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * A new entry targets "0x1011", with weekly time "7:00", an empty timezone and every weekday
     * off.
     */
    public ScheduleEntry(String name, String value) {
        erd = "0x1011";
        this.name = name;
        this.timezone = "";
        this.value = value;
        this.weeklyTime = "7:00";
        weeklyMonday = false;
        weeklyTuesday = false;
        weeklyWednesday = false;
        weeklyThursday = false;
        weeklyFriday = false;
        weeklySaturday = false;
        weeklySunday = false;
    }

    public ScheduleEntry(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: six strings, then one byte
     * per day from Monday to Sunday, where 1 means true. Any change must be made in both methods.
     */
    private void readFromParcel(Parcel in) {
        name = in.readString();
        erd = in.readString();
        value = in.readString();
        timezone = in.readString();
        onceDateTime = in.readString();
        weeklyTime = in.readString();
        weeklyMonday = in.readByte() == 1;
        weeklyTuesday = in.readByte() == 1;
        weeklyWednesday = in.readByte() == 1;
        weeklyThursday = in.readByte() == 1;
        weeklyFriday = in.readByte() == 1;
        weeklySaturday = in.readByte() == 1;
        weeklySunday = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(erd);
        dest.writeString(value);
        dest.writeString(timezone);
        dest.writeString(onceDateTime);
        dest.writeString(weeklyTime);
        dest.writeByte((byte) (weeklyMonday ? 1 : 0));
        dest.writeByte((byte) (weeklyTuesday ? 1 : 0));
        dest.writeByte((byte) (weeklyWednesday ? 1 : 0));
        dest.writeByte((byte) (weeklyThursday ? 1 : 0));
        dest.writeByte((byte) (weeklyFriday ? 1 : 0));
        dest.writeByte((byte) (weeklySaturday ? 1 : 0));
        dest.writeByte((byte) (weeklySunday ? 1 : 0));
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ScheduleEntry createFromParcel(Parcel in) {
            return new ScheduleEntry(in);
        }

        @Override
        public ScheduleEntry[] newArray(int size) {
            return new ScheduleEntry[size];
        }
    };

    /**
     * userId and applianceId come from the jid, which must contain "_". For "ab12_345@x", userId
     * is "345" and applianceId is "AB12". Without "_" the split has no index 1, and the
     * ArrayIndexOutOfBoundsException escapes because only JSONException is caught.
     */
    public JSONObject toJson(String jid) {
        JSONObject data = new JSONObject();

        try {
            data.put("kind", "schedule#scheduleListEntry");
            data.put("userId", jid.split("_")[1].split("@")[0]);
            data.put("applianceId", jid.split("_")[0].toUpperCase());
            data.put("name", name);
            // The erd key is always written as "0x1011", whatever the erd field holds.
            data.put("erd", "0x1011");
            data.put("value", value);
            data.put("timezone", timezone);
            data.put("weeklyTime", weeklyTime);
            data.put("weeklyMonday", weeklyMonday);
            data.put("weeklyTuesday", weeklyTuesday);
            data.put("weeklyWednesday", weeklyWednesday);
            data.put("weeklyThursday", weeklyThursday);
            data.put("weeklyFriday", weeklyFriday);
            data.put("weeklySaturday", weeklySaturday);
            data.put("weeklySunday", weeklySunday);
        } catch (JSONException ignore) {
        }

        return data;
    }

    /**
     * weeklyTime is parsed as 24-hour "HH:mm" and formatted as 12-hour time with AM/PM in the US
     * locale. "7:00" gives "7:00 AM" and "19:30" gives "7:30 PM". An empty or unparsable time
     * gives "".
     */
    public String getDisplayTime() {
        DateFormat from = new SimpleDateFormat("HH:mm", Locale.US);
        DateFormat to = new SimpleDateFormat("h:mm aa", Locale.US);

        String result = "";

        try {
            result = to.format(from.parse(weeklyTime));
        } catch (ParseException e) {
        }

        return result;
    }
}
