package com.ge.cafe.applianceUI.Oven;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pan or probe picked for closed-loop cooking. OvenMainFragment fills it from the pan state
 * and hands it to OvenPrecisionCookRecipeActivity under the extra
 * "ClosedLoopCookingSelectedDeviceInfo".
 */
public class ClosedLoopDeviceInfo implements Parcelable {
  // Device type: "Paragon", "HestanCuePan", "HestanCuePot" or "BuiltIn".
  public String typeName = "";
  // Pan id as reported with the pan state.
  public String id = "";
  // Readiness state of the pan; 2 and above accept settings.
  public int size = -1;
  // ERD that takes the setpoint, 0x5778 to 0x577e.
  public String attributeCode = "";
  // Cook mode sent with a manual start; -1 sends no cook time.
  public int cookMode = -1;

  public ClosedLoopDeviceInfo() {
  }

  protected ClosedLoopDeviceInfo(Parcel in) {
    this.typeName = in.readString();
    this.id = in.readString();
    this.size = in.readInt();
    this.attributeCode = in.readString();
    this.cookMode = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(this.typeName);
    parcel.writeString(this.id);
    parcel.writeInt(this.size);
    parcel.writeString(this.attributeCode);
    parcel.writeInt(this.cookMode);
  }

  public static final Parcelable.Creator<ClosedLoopDeviceInfo> CREATOR = new Parcelable.Creator<ClosedLoopDeviceInfo>() {
    @Override
    public ClosedLoopDeviceInfo createFromParcel(Parcel parcel) {
      return new ClosedLoopDeviceInfo(parcel);
    }

    @Override
    public ClosedLoopDeviceInfo[] newArray(int i) {
      return new ClosedLoopDeviceInfo[i];
    }
  };
}
