/*
 * Base dashboard model for one appliance. It holds display data such as theme, flag image, colour,
 * nickname, presence status and detail activity, along with the fieldTexts rows that subclasses
 * rebuild in update. createModel maps a type code to the matching subclass. Each update returns a
 * flag that tells the caller whether shown data changed.
 */
package com.ge.cafe.applianceUI.dashboard.model;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.Dishwasher.DishwasherMainActivity;
import com.ge.cafe.applianceUI.Fridge.FridgeMainActivity;
import com.ge.cafe.applianceUI.Oven.OvenMainActivity;
import com.ge.cafe.applianceUI.cooktop.CooktopMainActivity;
import com.ge.cafe.applianceUI.hood.HoodMainActivity;
import com.ge.cafe.applianceUI.microwave.MicrowaveMainActivity;

import java.util.ArrayList;

public abstract class ApplianceModel {
  public int primaryColor;
  public int flagImageRes;
  public int themeRes;
  public String nickName;
  public String applianceId;
  public String status;
  public Class<?> activityClass;
  public String defaultStatus;
  public String imageUrl;
  public ArrayList<String> fieldTexts;
  public final String modelName;

  /**
   * Package-private, so models are created only by subclasses in this package and by createModel.
   */
  ApplianceModel(String applianceId, String imageUrl, int theme, int flag, int color, String nick, String status, Class<?> clazz) {
    primaryColor = color;
    flagImageRes = flag;
    themeRes = theme;
    nickName = nick;
    this.applianceId = applianceId;
    this.status = status;
    this.activityClass = clazz;
    // Reads a string through the CafeApplication singleton, so that instance must exist before any
    // model is constructed.
    defaultStatus = CafeApplication.getInstance().getString(R.string.status_dash);
    this.imageUrl = imageUrl;
    fieldTexts = new ArrayList<>();
    // Holds the concrete class's simple name, such as "OvenStatus" for an oven.
    modelName = getClass().getSimpleName();
  }

  /**
   * Rebuilds the shown state from presence and name, and returns true when anything the card
   * displays has changed.
   */
  public abstract boolean update(boolean isNew, String name, String presence);

  /**
   * Unknown codes return null. Matching is case-sensitive, so "0F" returns null while "0f" gives a
   * HoodModel. Microwave, cooktop and hood models reuse the oven theme and flag image.
   */
  public static ApplianceModel createModel(String type, String applianceId, String name, String presence) {
    ApplianceModel model = null;
    switch (type) {
      case "03":
        model = new FridgeModel(applianceId, type, R.style.fridgeTheme, R.drawable.img_dashboard_flag_fridge, R.color.colorFridgePrimary, name, presence, FridgeMainActivity.class);
        break;
      case "04":
        model = new MicrowaveStatus(applianceId, type, R.style.ovenTheme, R.drawable.img_dashboard_flag_oven, R.color.colorMicrowavePrimary, name, presence, MicrowaveMainActivity.class);
        break;
      case "07":
        model = new OvenStatus(applianceId, type, R.style.ovenTheme, R.drawable.img_dashboard_flag_oven, R.color.colorOvensPrimary, name, presence, OvenMainActivity.class);
        break;
      case "06":
        model = new DishwasherModel(applianceId, type, R.style.dwTheme, R.drawable.img_dashboard_flag_dishwasher, R.color.colorDWPrimary, name, presence, DishwasherMainActivity.class);
        break;
      case "11":
        model = new CooktopModel(applianceId, type, R.style.ovenTheme, R.drawable.img_dashboard_flag_oven, R.color.colorOvensPrimary, name, presence, CooktopMainActivity.class);
        break;
      case "0f":
        model = new HoodModel(applianceId, type, R.style.ovenTheme, R.drawable.img_dashboard_flag_oven, R.color.colorOvensPrimary, name, presence, HoodMainActivity.class);
        break;
    }
    return model;
  }
}
