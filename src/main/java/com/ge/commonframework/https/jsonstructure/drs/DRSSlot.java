/*
 * Holds one replenishment slot and moves it through a Parcel. writeToParcel and the Parcel
 * constructor handle the three fields in the same order, and DRSInformation rebuilds each slot of
 * its list through CREATOR.
 */
package com.ge.commonframework.https.jsonstructure.drs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelled as slotID, slotDescription, then slotPreferences.
 */
public class DRSSlot implements Parcelable {
    public String slotID;
    public String slotDescription;
    public ArrayList<String> slotPreferences = new ArrayList<>();

    /**
     * These reads must follow writeToParcel's order exactly; swapping the first two would put the
     * description into slotID.
     */
    protected DRSSlot(Parcel in) {
        slotID = in.readString();
        slotDescription = in.readString();
        slotPreferences = in.createStringArrayList();
    }

    public static final Creator<DRSSlot> CREATOR = new Creator<DRSSlot>() {
        @Override
        public DRSSlot createFromParcel(Parcel in) {
            return new DRSSlot(in);
        }

        @Override
        public DRSSlot[] newArray(int size) {
            return new DRSSlot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slotID);
        dest.writeString(slotDescription);
        dest.writeStringList(slotPreferences);
    }
}
