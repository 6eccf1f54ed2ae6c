/*
 * Range-hood model that keeps formatted fan, light and timer texts in its own public fields, which
 * ApplianceAdapter reads directly, instead of using fieldTexts. update tracks presence through
 * wasAvailable. While the hood is available, it rebuilds the three texts from FanSpeed,
 * BrightnessLevel and the hold setting of the active ModeCode. isNew is not used.
 */
package com.ge.cafe.applianceUI.dashboard.model;

import android.content.res.Resources;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.HoldSetting;
import com.ge.cafe.mode.BrightnessLevel;
import com.ge.cafe.mode.FanSpeed;
import com.ge.cafe.mode.ModeCode;

public class HoodModel extends ApplianceModel {

  /**
   * Starts true, so the first unavailable report counts as a change.
   */
  public boolean wasAvailable = true;
  public String fanStatus = "";
  public String lightStatus = "";
  public String timerStatus = "";

  public HoodModel(
      String applianceId,
      String imageUrl,
      int theme,
      int flag,
      int color,
      String name,
      String presence,
      Class<?> activityClazz) {
    super(applianceId, imageUrl, theme, flag, color, name, presence, activityClazz);
  }

  @Override
  public boolean update(boolean isNew, String name, String presence) {
    boolean changed = false;

    // Only the move to unavailable reports a change; repeated unavailable reports return false and
    // keep the last texts.
    if (presence.equals("unavailable")) {
      if(wasAvailable) {
        wasAvailable = false;
        changed = true;
      }
    } else {
      // updateStatusTexts comes first so it always runs; placed after the other checks,
      // short-circuiting would skip the refresh whenever the name changed. Returning from
      // unavailable also counts as a change.
      if(updateStatusTexts(CafeApplication.getAppContext().getResources()) || !nickName.equals(name) || !wasAvailable) {
        changed = true;
        nickName = name;
      }

      wasAvailable = true;
    }

    return changed;
  }

  private boolean updateStatusTexts(Resources resources) {
    boolean changed;
    String dash = resources.getString(R.string.dash);
    String pattern = resources.getString(R.string.fan_status);
    FanSpeed fanSpeed = FanSpeed.forAppliance(applianceId);
    // A missing FanSpeed, and likewise a missing BrightnessLevel, fills the pattern with a dash.
    String fs = String.format(pattern, (fanSpeed != null) ? fanSpeed.getLabel(fanSpeed.value) : dash);
    String light = resources.getString(R.string.light_status);
    BrightnessLevel brightnessLevel = BrightnessLevel.forAppliance(applianceId);
    String lt = String.format(light, (brightnessLevel != null) ? brightnessLevel.getLabel(brightnessLevel.value) : dash);
    String timer = resources.getString(R.string.timer_status);
    // A running timer with no time left is shown as "off"
    String mc = resources.getString(R.string.off);

    ModeCode code = ModeCode.forAppliance(applianceId);

    if (code != null) {
      String attribute = code.getCode(code.value);
      // An empty code or the 0x5050 code means no timer, so the timer text ends up blank.
      if (attribute != null && !attribute.isEmpty() && !attribute.equalsIgnoreCase("0x5050")) {
        HoldSetting holdSetting = (HoldSetting) StatusDecoder.decode(applianceId, attribute);
        int timeSeconds = holdSetting.value;
        if (timeSeconds != 0) {
          int time = timeSeconds;
          // Negative values blank the timer. For example, 45 seconds uses timer_format_2 with 45,
          // and 125 uses timer_format_1 with 2 and 5. Zero keeps the off text.
          if (time < 0) {
            mc = "";
          } else if (time < 60) {
            mc= String.format(resources.getString(R.string.timer_format_2), time);
          }else {
            mc= String.format(resources.getString(R.string.timer_format_1), time/60, time%60);
          }
        }

      } else {
        mc = "";
      }
    } else {
      mc = "";
    }
    // Only a non-empty value is wrapped in the timer_status pattern; an empty one leaves the timer
    // field blank.
    if (!mc.isEmpty()) {
        mc = String.format(timer, mc);
    } else {
        mc = "";
    }
    // All three texts are replaced together whenever any one differs.
    if (!fanStatus.equals(fs) || !lightStatus.equals(lt) || !timerStatus.equals(mc)) {
      changed = true;
      fanStatus = fs;
      lightStatus = lt;
      timerStatus = mc;
    } else {
      changed = false;
    }

    return changed;
  }
}
