/*
 * Carries the execution id that comes back when a recipe is posted, and lets it pass between
 * Android components as a Parcelable. writeToParcel writes the single string and the protected
 * constructor reads it back in the same order. CREATOR builds single instances and arrays for the
 * platform.
 */
package com.ge.commonframework.https.jsonstructure.scantocook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of posting a recipe to an appliance.
 */
public class RecipeExecutionId implements Parcelable {
    public String executionId;

    protected RecipeExecutionId(Parcel in) {
        executionId = in.readString();
    }

    /**
     * The platform finds this field by the name CREATOR when it rebuilds an instance from a
     * Parcel.
     */
    public static final Creator<RecipeExecutionId> CREATOR = new Creator<RecipeExecutionId>() {
        @Override
        public RecipeExecutionId createFromParcel(Parcel in) {
            return new RecipeExecutionId(in);
        }

        @Override
        public RecipeExecutionId[] newArray(int size) {
            return new RecipeExecutionId[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(executionId);
    }
}
