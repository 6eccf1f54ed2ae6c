/*
 * Builds the dashboard lines for an oven appliance from decoded attributes. update picks an
 * offline line, a dash line or a full listing. The full listing may start with a cooktop entry,
 * followed by the main, upper or wall oven, and then a lower oven or warming drawer, depending on
 * burner flags. When the cooktop entry is present, each label is joined with its value in one
 * entry; otherwise they are separate entries. fieldTexts is replaced only when the new list
 * differs, and statusSpan is rebuilt on each call.
 */
package com.ge.cafe.applianceUI.dashboard.model;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.BurnerFlags;
import com.ge.cafe.appliance2.ButtonState;
import com.ge.cafe.appliance2.HoldSetting;
import com.ge.cafe.appliance2.ModeState;
import com.ge.cafe.appliance2.OvenDrawerSetting;
import com.ge.cafe.appliance2.OvenModeSetting;
import com.ge.cafe.appliance2.PairValue;
import com.ge.cafe.appliance2.PowerLevelSetting;
import com.ge.cafe.appliance2.ProbeSetting;
import com.ge.cafe.appliance2.TripleValue;
import com.ge.cafe.appliance2.UnitSetting;
import com.ge.cafe.appliance2.ZoneMap;
import com.ge.commonframework.appliance.ApplianceRegistry;

import java.util.ArrayList;

public class OvenStatus extends ApplianceModel {
	private final String className = this.getClass().getSimpleName();

	/**
	 * These strings are read once when the object is built, so later resource changes are not
	 * picked up by an existing instance.
	 */
	private final String offlineText = CafeApplication.getInstance().getString(R.string.offline);
	private final String dashText = CafeApplication.getInstance().getString(R.string.status_dash);

	// Labels of ovens
	private final String upperOvenLabel = CafeApplication.getInstance().getString(R.string.oven_upper_oven_with_space);
	private final String lowerOvenLabel = CafeApplication.getInstance().getString(R.string.oven_lower_oven_with_space);
	private final String ovenLabel = CafeApplication.getInstance().getString(R.string.oven);

	private final String warmingDrawerLabel = CafeApplication.getInstance().getString(R.string.oven_warming_drawer);
	private final String wallOvenLabel = CafeApplication.getInstance().getString(R.string.oven_lcd_walloven);

	// State
	private final String preheatingText = CafeApplication.getInstance().getString(R.string.oven_preheating) + "...";
	private final String drawerLowLabel = CafeApplication.getInstance().getString(R.string.oven_drawer_low);
	private final String drawerHighLabel = CafeApplication.getInstance().getString(R.string.oven_drawer_high);
	private final String crispModeLabel = CafeApplication.getInstance().getString(R.string.oven_mode_crisp);

	private final String onText = CafeApplication.getInstance().getString(R.string.on);
	private final String offText = CafeApplication.getInstance().getString(R.string.off);


	private final String probeTempLabel = CafeApplication.getInstance().getString(R.string.oven_probe_temp);
	private final String cooktopLabel = CafeApplication.getInstance().getString(R.string.cook_top);
	private final String specialStateLabel = CafeApplication.getInstance().getString(R.string.oven_state_speical_x);
	/**
	 * Null unless addThermostatIcon ran during the most recent update.
	 */
	public SpannableString statusSpan;

	OvenStatus(String applianceId, String applianceType, int color, int applianceRoomId, int applianceIconId, String nickName, String remarkStatus, Class<?> fragmentClass) {
		super(applianceId, applianceType, color, applianceRoomId, applianceIconId, nickName, remarkStatus, fragmentClass);
	}

	@Override
	public boolean update(boolean isConnected, String newNickName, String deviceState) {
		this.status = deviceState;
		// Cleared first so an icon from an earlier call does not survive once its conditions no
		// longer hold.
		statusSpan = null;
		ArrayList<String> statusLines = new ArrayList<>();
		HoldSetting preheatDone;
		// Order matters: "unavailable" gives the offline text even when disconnected, a lost
		// connection gives the dash, and no attribute is decoded until the registry holds at least
		// one attribute for this appliance.
		if (status.equals("unavailable")) {
			statusLines.add(offlineText);
		} else if (!isConnected) {
			statusLines.add(dashText);
		} else if (ApplianceRegistry.getInstance().getAttributes(applianceId).size() == 0){
			statusLines.add(dashText);
		} else {
			boolean hidePrefix = false;

			PairValue cooktopStatus = (PairValue) StatusDecoder.decode(applianceId, "0x551c");
			TripleValue target = (TripleValue) StatusDecoder.decode(applianceId, "0x5100");
			// Holds the main oven's setting here and is reassigned below for the lower oven.
			preheatDone = (HoldSetting) StatusDecoder.decode(applianceId, "0x5105");
			BurnerFlags burners = (BurnerFlags) StatusDecoder.decode(applianceId, "0x5007");

			OvenModeSetting mode = (OvenModeSetting) StatusDecoder.decode(applianceId, "0x5101");
			UnitSetting tempUnit = (UnitSetting) StatusDecoder.decode(applianceId, "0x5104");
			ButtonState buttonState = (ButtonState) StatusDecoder.decode(applianceId, "0x5107");
			ProbeSetting probe = (ProbeSetting) StatusDecoder.decode(applianceId, "0x5103");
			// The raw registry string is passed unchanged to the line builder and the icon
			// builder.
			String probeTemp = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x0007");

			// The cooktop entry appears only when the 0x551c primary value is nonzero and the 0x5520
			// zone mask is not 0xFF. A mask of 1 reads On and any other value reads Off.
			if (cooktopStatus.primaryValue != 0) {
				ZoneMap zoneMask = (ZoneMap) StatusDecoder.decode(applianceId, "0x5520");
				if (zoneMask.zoneMask != 0xFF) {
					String line1 = cooktopLabel;
					String line2 = "";
					if (zoneMask.zoneMask == 1) {
						line2 = onText;
					} else {
						line2 = offText;
					}
					statusLines.add(line1 + "\n" + line2);
					ModeState zone = (ModeState) StatusDecoder.decode(applianceId, "0x5671");
					// The icon needs all four conditions: mask 1, the zone on, level 2 and
					// anyBit4Set.
					if (zoneMask.zoneMask == 1 && zone.isOn() && zone.getLevel() == 2 && zoneMask.anyBit4Set()) {
						addThermostatIcon(probeTemp);
					}
					// Only set when the cooktop entry was added, so the oven entries below switch
					// to the combined form only alongside a cooktop entry.
					hidePrefix = true;
				}
			}

			// flag6 is tested before flag4, so the wall oven label wins when both are set; with
			// neither set, the plain oven label is used.
			if(burners.flag6) {
				if (hidePrefix) {
					statusLines.add(wallOvenLabel + "\n" + buildTemperatureLine(mode, target, preheatDone, tempUnit, probeTemp, buttonState, probe, hidePrefix));
				} else {
					statusLines.add(wallOvenLabel);
					statusLines.add(buildTemperatureLine(mode, target, preheatDone, tempUnit, probeTemp, buttonState, probe, hidePrefix));
				}
			} else if (burners.flag4) {
				if (hidePrefix) {
					statusLines.add(upperOvenLabel + "\n" + buildTemperatureLine(mode, target, preheatDone, tempUnit, probeTemp, buttonState, probe, hidePrefix));
				} else {
					statusLines.add(upperOvenLabel);
					statusLines.add(buildTemperatureLine(mode, target, preheatDone, tempUnit, probeTemp, buttonState, probe, hidePrefix));
				}
			} else {
				if (hidePrefix) {
					statusLines.add(ovenLabel + "\n" + buildTemperatureLine(mode, target, preheatDone, tempUnit, probeTemp, buttonState, probe, hidePrefix));
				} else {
					statusLines.add(ovenLabel);
					statusLines.add(buildTemperatureLine(mode, target, preheatDone, tempUnit, probeTemp, buttonState, probe, hidePrefix));
				}
			}

			// The lower oven uses its own set of decoded attributes but reuses the same probeTemp
			// string; the warming drawer is listed only when flag4 is clear.
			if (burners.flag4) {
				TripleValue lTarget = (TripleValue) StatusDecoder.decode(applianceId, "0x5200");
				preheatDone = (HoldSetting) StatusDecoder.decode(applianceId, "0x5205");
				mode = (OvenModeSetting) StatusDecoder.decode(applianceId, "0x5201");
				tempUnit = (UnitSetting) StatusDecoder.decode(applianceId, "0x5204");
				buttonState = (ButtonState) StatusDecoder.decode(applianceId, "0x5207");
				probe = (ProbeSetting) StatusDecoder.decode(applianceId, "0x5203");
				if (hidePrefix) {
					statusLines.add(lowerOvenLabel  + "\n" + buildTemperatureLine(mode, lTarget, preheatDone, tempUnit, probeTemp, buttonState, probe, hidePrefix));
				} else {
					statusLines.add(lowerOvenLabel);
					statusLines.add(buildTemperatureLine(mode, lTarget, preheatDone, tempUnit, probeTemp, buttonState, probe, hidePrefix));
				}
			} else if (burners.flag2) {
				// The drawer's label is shown as decoded, without going through
				// buildTemperatureLine.
				OvenDrawerSetting setting = (OvenDrawerSetting) StatusDecoder.decode(applianceId, "0x5009");
				if (hidePrefix) {
					statusLines.add(warmingDrawerLabel + "\n" + setting.label);
				} else {
					statusLines.add(warmingDrawerLabel);
					statusLines.add(setting.label);
				}
			}
		}

		boolean ret = false;
		if (!nickName.equals(newNickName)) {
			nickName = newNickName;
			ret = true;
		}

		// The whole line list is compared. A change in statusSpan alone does not set ret.
		if(!fieldTexts.equals(statusLines)) {
			fieldTexts = statusLines;
			ret = true;
		}
		return ret;
	}

	/**
	 * Builds a one-character SpannableString that carries a colour span and an image span drawing
	 * the small thermostat drawable in place of the space.
	 */
	private void addThermostatIcon(String probeTemp) {
		PowerLevelSetting limit = (PowerLevelSetting) StatusDecoder.decode(applianceId, "0x5672");
		statusSpan = new SpannableString(" ");
		ForegroundColorSpan fc = new ForegroundColorSpan(CafeApplication.getAppContext().getResources().getColor(R.color.dashboard_appliance_on));
		statusSpan.setSpan(fc, 0, statusSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Drawable b = CafeApplication.getAppContext().getResources().getDrawable(R.drawable.ic_thermostat_small);
		// ImageSpan draws the drawable inside its bounds, so they are set here from the two
		// dimension resources.
		b.setBounds(0, 0, CafeApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.spannable_img_small_thermostat_width), CafeApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.spannable_img_small_thermostat_height));
		ImageSpan imageSpan = new ImageSpan(b, ImageSpan.ALIGN_BASELINE);
		statusSpan.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Returns the decoder's off text when the mode label equals OvenModeSetting.offLabel,
	 * otherwise its on text, followed by a newline.
	 */
	private String buildTemperatureLine(OvenModeSetting mode, TripleValue target, HoldSetting preHeatSetting, UnitSetting tempUnit, String probeTemp, ButtonState buttonState, ProbeSetting probe, boolean hidePrefix) {
		StringBuilder line = new StringBuilder("");

		if (mode.label.equals(OvenModeSetting.offLabel)) {
			line.append(StatusDecoder.off);
		} else {
			line.append(StatusDecoder.on);
		}

		// Each returned line ends in a newline, so both the combined and the separate entries end
		// with one.
		line.append("\n");

		return line.toString();
	}

}
