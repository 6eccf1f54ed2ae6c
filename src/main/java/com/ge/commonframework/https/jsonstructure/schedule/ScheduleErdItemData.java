/*
 * Carries one erd/value pair of a schedule. Gson writes it to JSON under the keys erd and value,
 * and it also moves between Android components as a Parcelable.
 */
package com.ge.commonframework.https.jsonstructure.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ScheduleErdItemData implements Parcelable {
    @SerializedName("erd")
    public String erd = "";

    @SerializedName("value")
    public String value = "";

    public ScheduleErdItemData(String erd, String value){
        // Drops the first two characters, puts "0x" in their place and upper-cases the rest, so
        // "0xab12" becomes "0xAB12". An input shorter than two characters throws
        // StringIndexOutOfBoundsException.
        this.erd = "0x" + erd.substring(2, erd.length()).toUpperCase();
        this.value = value;
    }

    /**
     * Reads erd, then value, in the same order writeToParcel writes them. The "0x" rewrite done by
     * the public constructor is not applied to values read here.
     */
    protected ScheduleErdItemData(Parcel in) {
        erd = in.readString();
        value = in.readString();
    }

    public static final Creator<ScheduleErdItemData> CREATOR = new Creator<ScheduleErdItemData>() {
        @Override
        public ScheduleErdItemData createFromParcel(Parcel in) {
            return new ScheduleErdItemData(in);
        }

        @Override
        public ScheduleErdItemData[] newArray(int size) {
            return new ScheduleErdItemData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(erd);
        dest.writeString(value);
    }
}
