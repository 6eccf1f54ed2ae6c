/*
 * Dishwasher model that builds its rows from three registry attributes: a machine state, a phase
 * and a remaining time. Non-empty hex values are first turned into decimal strings, then decoded
 * into ModeStatus and PhaseStatus. The mode picks the rows. An active cycle shows its phase and,
 * when known, the remaining time. A set of idle and service modes shows off, delay and pause get
 * their own strings, and any other mode shows a dash. Offline and not-new states short-circuit to
 * one fixed row.
 */
package com.ge.cafe.applianceUI.dashboard.model;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.status.ApplianceStatus;
import com.ge.cafe.appliance.status.ModeStatus;
import com.ge.cafe.appliance.status.PhaseStatus;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.ArrayList;

public class DishwasherModel extends ApplianceModel {

    DishwasherModel(String applianceId, String imageUrl, int theme, int flag, int color, String name,
                    String presence,
                    Class<?> activityClazz) {
        super(applianceId, imageUrl, theme, flag, color, name, presence, activityClazz);
    }

    @Override
    public boolean update(boolean isNew, String name, String presence) {

        boolean changed = false;
        // Status is overwritten without setting changed, so a presence change is reported only
        // when it also changes the rows, as the offline row does.
        status = presence;

        ArrayList<String> fields = new ArrayList<>();


        if (status.equals("unavailable")) {
            fields.add(CafeApplication.getInstance().getString(R.string.offline));
        } else if (!isNew) {

            fields.add(CafeApplication.getInstance().getString(R.string.status_dash));
        } else {


            String applianceStateStatus = null, mcTemprature = null, timeRemaining = null;
            String applianceStateStatusMode = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x3001");
            // Null or empty values skip hex conversion and are passed to decode as they are.
            if (applianceStateStatusMode != null && !applianceStateStatusMode.equalsIgnoreCase("")) {

                applianceStateStatus = UnitConverter.hexToIntString(applianceStateStatusMode);
            } else {
                applianceStateStatus = applianceStateStatusMode;
            }

            // This 0x300e value is later decoded as a PhaseStatus.
            mcTemprature = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x300e");

            if (mcTemprature != null && !mcTemprature.equalsIgnoreCase("")) {
                mcTemprature = UnitConverter.hexToIntString(mcTemprature);
            }
            timeRemaining = ApplianceRegistry.getInstance().getAttribute(applianceId, "0xd004");
            if (timeRemaining != null && !timeRemaining.equalsIgnoreCase("")) {
                timeRemaining = UnitConverter.hexToIntString(timeRemaining);
            }
            // Minutes are split into hours and minutes; for example, 125 gives hours 125/60 = 2
            // and minutes 125%60 = 5, shown as 2, the hour suffix, a space, 5 and the minute
            // suffix. A non-numeric value makes parseInt throw NumberFormatException.
            if(timeRemaining != null && !timeRemaining.equalsIgnoreCase("")) {
                int hours = Integer.parseInt(timeRemaining.trim())/60;
                int minutues = Integer.parseInt(timeRemaining.trim())%60;
                timeRemaining = hours + CafeApplication.getInstance().getString(R.string.hr_no_space)+" "+minutues + CafeApplication.getInstance().getString(R.string.minute_no_space);
            }
            PhaseStatus phaseStatusObj = (PhaseStatus) ApplianceStatus.decode("0x300e", mcTemprature);

            ModeStatus applianceStateStatusObj = (ModeStatus) ApplianceStatus.decode("0x3001", applianceStateStatus);
            String mode = applianceStateStatusObj.mode;
                // Modes are compared ignoring case. An active cycle whose phase is the dash shows
                // only the status dash.
                if(mode.equalsIgnoreCase(ApplianceStatus.CYCLE_ACTIVE)) {
                    if (phaseStatusObj.phase.equalsIgnoreCase(ApplianceStatus.DASH)) {
                        fields.add(StatusDecoder.statusDash);
                    } else {
                        fields.add(phaseStatusObj.phase);
                        // The remaining-time row is added only when a time text was built.
                        if (!timeRemaining.isEmpty()) {
                            fields.add(timeRemaining+CafeApplication.getInstance().getString(R.string.time_remaining));
                        }
                    }
                }else if(mode.equalsIgnoreCase(ApplianceStatus.EOC )|| mode.equalsIgnoreCase(ApplianceStatus.POWER_UP)
                        || mode.equalsIgnoreCase(ApplianceStatus.LOW_POWER) || mode.equalsIgnoreCase(ApplianceStatus.STANDBY)
                        || mode.equalsIgnoreCase(ApplianceStatus.DOWNLOAD_MODE) || mode.equalsIgnoreCase(ApplianceStatus.SENSOR_CHECK_MODE)
                        || mode.equalsIgnoreCase(ApplianceStatus.LOAD_ACTIVATION_MODE) || mode.equalsIgnoreCase(ApplianceStatus.MC_ONLY_MODE)
                        || mode.equalsIgnoreCase(ApplianceStatus.WARNING_MODE) || mode.equalsIgnoreCase(ApplianceStatus.CSM_TRIPPED_MODE) ) {
                    // All ten listed modes show the card as off.
                    fields.add(CafeApplication.getInstance().getString(R.string.off));
                }else if(mode.equalsIgnoreCase(ApplianceStatus.DELAY_START)) {
                    fields.add(CafeApplication.getInstance().getString(R.string.status_delay));
                }else if(mode.equalsIgnoreCase(ApplianceStatus.PAUSE)) {
                    fields.add(CafeApplication.getInstance().getString(R.string.status_paused));
                }else {
                    fields.add(CafeApplication.getInstance().getString(R.string.status_dash));
                }
        }

        if (!nickName.equals(name)) {
            changed = true;
            nickName = name;
        }

        // The new list replaces fieldTexts only when its contents differ.
        if (!fieldTexts.equals(fields)) {
            changed = true;
            fieldTexts = fields;
        }

        return changed;
    }

}
