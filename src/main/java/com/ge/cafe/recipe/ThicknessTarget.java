/*
 * One thickness band, minimum to maximum, with its target cooking time in minutes. Gson maps it
 * from JSON, and it is parcelled inside CookingConfiguration's list.
 */
package com.ge.cafe.recipe;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ThicknessTarget implements Parcelable {
  @SerializedName("target_time_mins")
  public int targetTimeMins;

  @SerializedName("minimum")
  public float minimum;

  @SerializedName("maximum")
  public float maximum;
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeFloat(this.minimum);
    parcel.writeFloat(this.maximum);
    parcel.writeInt(this.targetTimeMins);
  }

  public static final Parcelable.Creator<ThicknessTarget> CREATOR = new Parcelable.Creator<ThicknessTarget>() {
    @Override
    public ThicknessTarget createFromParcel(Parcel parcel) {
      return new ThicknessTarget(parcel);
    }

    @Override
    public ThicknessTarget[] newArray(int i) {
      return new ThicknessTarget[i];
    }
  };

  public ThicknessTarget() {
  }

  /**
   * Must read min, max, then minutes, matching writeToParcel's order. The two floats look alike in
   * the parcel, so swapping them would silently invert the band.
   */
  protected ThicknessTarget(Parcel in) {
    this.minimum = in.readFloat();
    this.maximum = in.readFloat();
    this.targetTimeMins = in.readInt();
  }
}
