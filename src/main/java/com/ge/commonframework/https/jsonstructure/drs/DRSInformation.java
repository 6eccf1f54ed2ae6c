/*
 * Carries a model's slot list between components as a Parcelable. writeToParcel writes the slots
 * as a typed list, and the Parcel constructor rebuilds them through DRSSlot.CREATOR, so both sides
 * must keep this single-field layout.
 */
package com.ge.commonframework.https.jsonstructure.drs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Body of GET {drs}/v1/model/{type}: the replenishment slots of a model.
 */
public class DRSInformation implements Parcelable {
    public ArrayList<DRSSlot> slots = new ArrayList<>();

    protected DRSInformation(Parcel in) {
        slots = in.createTypedArrayList(DRSSlot.CREATOR);
    }

    public static final Creator<DRSInformation> CREATOR = new Creator<DRSInformation>() {
        @Override
        public DRSInformation createFromParcel(Parcel in) {
            return new DRSInformation(in);
        }

        @Override
        public DRSInformation[] newArray(int size) {
            return new DRSInformation[size];
        }
    };

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(slots);
    }
}
