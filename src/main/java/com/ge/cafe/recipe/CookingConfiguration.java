/*
 * Gson-mapped cooking setting for one thickness range, holding a set temperature and per-thickness
 * target times. It also travels between Android components as a Parcelable.
 */
package com.ge.cafe.recipe;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CookingConfiguration implements Parcelable {
  public String name;
  @SerializedName("set_temperature")
  public int setTemperature;

  @SerializedName("min_thickness")
  public float minThickness;

  @SerializedName("max_thickness")
  public float maxThickness;
  /**
   * Starts empty, so JSON without this key leaves an empty list rather than null.
   */
  @SerializedName("target_time_per_thickness_set")
  public List<ThicknessTarget> targetTimes = new ArrayList<>();

  public CookingConfiguration() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them: name, min, max, temperature,
   * list. Changing one side alone misreads every later field.
   */
  protected CookingConfiguration(Parcel in) {
    this.name = in.readString();
    this.minThickness = in.readFloat();
    this.maxThickness = in.readFloat();
    this.setTemperature = in.readInt();
    this.targetTimes = new ArrayList<>();
    // The list's elements are rebuilt as ThicknessTarget objects, with that class's loader used to
    // resolve their creator.
    in.readList(this.targetTimes, ThicknessTarget.class.getClassLoader());
  }

  public static final Parcelable.Creator<CookingConfiguration> CREATOR = new Parcelable.Creator<CookingConfiguration>() {
    @Override
    public CookingConfiguration createFromParcel(Parcel parcel) {
      return new CookingConfiguration(parcel);
    }

    @Override
    public CookingConfiguration[] newArray(int i) {
      return new CookingConfiguration[i];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(this.name);
    parcel.writeFloat(this.minThickness);
    parcel.writeFloat(this.maxThickness);
    parcel.writeInt(this.setTemperature);
    parcel.writeList(this.targetTimes);
  }
}
