/*
 * Turns a raw dishwasher data item into a typed status object whose fields hold localized display
 * strings. decode routes on the item identifier to one private parser per known item, and each
 * parser maps code strings onto the shared static labels. Unknown items come back as a plain
 * ApplianceStatus. Empty data produces NOT_APPLICABLE labels, and unrecognised codes fall back to
 * DASH. All labels are read from string resources when the class first loads, so they keep the
 * language that was active at that moment.
 */
package com.ge.cafe.appliance.status;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;

public class ApplianceStatus {

    /**
     * Each constant is resolved once, when the class is first touched, through the application
     * instance. That instance must already exist at that point, or the class fails to initialize.
     * DASH is the fallback label for any code a parser does not recognise.
     */
    public final static String DASH = CafeApplication.getInstance().getString(R.string.status_dash);

    /**
     * NOT_APPLICABLE is returned for empty data. It is also passed as the second constructor
     * argument of every phase, mode and rinse-agent result.
     */
    public final static String NOT_APPLICABLE = CafeApplication.getInstance().getString(R.string.fridge_not_applicable);

    public final static String PRE_WASH = CafeApplication.getInstance().getString(R.string.dishwasher_pre_wash);
    public final static String SENSING = CafeApplication.getInstance().getString(R.string.dishwasher_sensing);
    public final static String MAIN_WASH = CafeApplication.getInstance().getString(R.string.dishwasher_main_wash);
    public final static String DRYING = CafeApplication.getInstance().getString(R.string.dishwasher_drying);
    public final static String SANITIZING = CafeApplication.getInstance().getString(R.string.dishwasher_sanitizing);
    public final static String RINSING = CafeApplication.getInstance().getString(R.string.dishwasher_rinsing);
    public final static String PAUSE = CafeApplication.getInstance().getString(R.string.dishwasher_pause);
    public final static String CYCLE_INACTIVE = CafeApplication.getInstance().getString(R.string.dishwasher_cycle_inactive);

    public final static String MAX = CafeApplication.getInstance().getString(R.string.dishwasher_max);
    public final static String LOW_POWER = CafeApplication.getInstance().getString(R.string.dishwasher_low_power);
    public final static String POWER_UP = CafeApplication.getInstance().getString(R.string.dishwasher_power_up);
    public final static String STANDBY = CafeApplication.getInstance().getString(R.string.dishwasher_standby);
    public final static String DELAY_START = CafeApplication.getInstance().getString(R.string.dishwasher_delay_start);
    public final static String CYCLE_ACTIVE = CafeApplication.getInstance().getString(R.string.dishwasher_cycle_active);
    public final static String EOC = CafeApplication.getInstance().getString(R.string.dishwasher_eoc);
    public static final String DOWNLOAD_MODE = CafeApplication.getInstance().getString(R.string.dishwasher_download_mode);
    public static final String SENSOR_CHECK_MODE = CafeApplication.getInstance().getString(R.string.dishwasher_sensor_check_mode);
    public static final String LOAD_ACTIVATION_MODE = CafeApplication.getInstance().getString(R.string.dishwasher_load_activation_mode);
    public static final String MC_ONLY_MODE = CafeApplication.getInstance().getString(R.string.dishwasher_mc_only_mode);
    public static final String WARNING_MODE = CafeApplication.getInstance().getString(R.string.dishwasher_warning_mode);
    public static final String CONTROL_LOCKED = CafeApplication.getInstance().getString(R.string.dishwasher_control_locked);
    public static final String CSM_TRIPPED_MODE = CafeApplication.getInstance().getString(R.string.dishwasher_csm_tripped_mode);

    public static final String RINSE_AGENT_GOOD = CafeApplication.getInstance().getString(R.string.dishwasher_rinse_agent_good);
    public static final String RINSE_AGENT_LOW = CafeApplication.getInstance().getString(R.string.dishwasher_rinse_agent_low);

    public final static String ENABLE = CafeApplication.getInstance().getString(R.string.dishwasher_enable);
    public final static String DISABLE = CafeApplication.getInstance().getString(R.string.dishwasher_disable);


    /**
     * This stays empty for the plain instance that decode returns when the data item is unknown.
     */
    public String text = "";

    /**
     * dataItem picks the parser and data is the raw value text. Neither may be null, because both
     * are switched on or dereferenced.
     */
    public static ApplianceStatus decode(String dataItem, String data) {
        ApplianceStatus status;
        // Identifiers must match exactly, so "0x300E" in uppercase falls through to the default
        // branch.
        switch (dataItem) {
            // Current Phase
            case "0x300e":
                status = parsePhase(data);
                break;
            // Running Mode
            case "0x3001":
                status = parseMode(data);
                break;
            // Rinse Agent Low
            case "0x3003":
                status = parseRinseAgent(data);
                break;
            // Enable byte
            case "0x3007":
                status = parseEnableFlags(data);
                break;
            case "0x304e":
                status = parseFlag(data);
                break;
            default:
                status = new ApplianceStatus();
                break;
        }
        return status;
    }

    /**
     * Maps a phase code to a phase label. For example, "3" and "7" both give MAIN_WASH, and "9"
     * gives RINSING.
     */
    private static PhaseStatus parsePhase(String data) {
        String label = "";

        if (data.isEmpty()) {
            label = NOT_APPLICABLE;
        } else {
            // Matching is by exact string, so "03" or " 3" yields DASH rather than MAIN_WASH.
            switch (data) {
                case "1":
                case "10":
                case "12":
                case "13":
                case "14":
                case "15":
                    label = PRE_WASH;
                    break;
                case "2":
                    label = SENSING;
                    break;
                case "3":
                    label = MAIN_WASH;
                    break;
                case "4":
                    label = DRYING;
                    break;
                case "5":
                    label = SANITIZING;
                    break;
                case "6":
                case "9":
                case "11":
                case "16":
                    label = RINSING;
                    break;
                case "7":
                    label = MAIN_WASH;
                    break;
                case "8":
                    label = PAUSE;
                    break;
                // Codes 17 and 18 deliberately yield an empty label, which is distinct from DASH
                // for unknown codes.
                case "17":
                case "18":
                    label = "";
                    break;
                default:
                    label = DASH;
                    break;
            }
        }

        // The mapped label goes into the PhaseStatus phase field, and the label field always gets
        // NOT_APPLICABLE.
        return new PhaseStatus(label, NOT_APPLICABLE);
    }

    /**
     * Maps a running-mode code from 0 to 14 to its label. Code "10" is not listed, so it gives
     * DASH.
     */
    private static ModeStatus parseMode(String data) {
        String label = "";

        if (data.isEmpty()) {
            label = NOT_APPLICABLE;
        } else {
            switch (data) {
                case "0":
                    label = LOW_POWER;
                    break;
                case "1":
                    label = POWER_UP;
                    break;
                case "2":
                    label = STANDBY;
                    break;
                case "3":
                    label = DELAY_START;
                    break;
                case "4":
                    label = PAUSE;
                    break;
                case "5":
                    label = CYCLE_ACTIVE;
                    break;
                case "6":
                    label = EOC;
                    break;
                case "7":
                    label = DOWNLOAD_MODE;
                    break;
                case "8":
                    label = SENSOR_CHECK_MODE;
                    break;
                case "9":
                    label = LOAD_ACTIVATION_MODE;
                    break;
                case "11":
                    label = MC_ONLY_MODE;
                    break;
                case "12":
                    label = WARNING_MODE;
                    break;
                case "13":
                    label = CONTROL_LOCKED;
                    break;
                case "14":
                    label = CSM_TRIPPED_MODE;
                    break;
                default:
                    label = DASH;
                    break;
            }
        }

        // The mapped label lands in the ModeStatus mode field, and its label field is
        // NOT_APPLICABLE.
        return new ModeStatus(label, NOT_APPLICABLE);
    }


    /**
     * Only the third character of the data decides the rinse-agent label.
     */
    private static RinseAgentStatus parseRinseAgent(String data) {
        String label = "";

        if (data.isEmpty()) {
            label = NOT_APPLICABLE;
        } else {
            // Non-empty data must have at least three characters, or substring throws. For
            // example, "001" gives RINSE_AGENT_LOW and "000" gives RINSE_AGENT_GOOD.
            String status = data.substring(2,3);
            switch (status) {
                case "0":
                    label = RINSE_AGENT_GOOD;
                    break;
                case "1":
                    label = RINSE_AGENT_LOW;
                    break;
                default:
                    label = DASH;
                    break;
            }
        }

        // The result sits in the RinseAgentStatus rinse field, and its label field is
        // NOT_APPLICABLE.
        return new RinseAgentStatus(label, NOT_APPLICABLE);
    }

    /**
     * Every value except "0" and "00" counts as enabled, including the empty string and "01". Null
     * data throws when switched on.
     */
    private static FlagStatus parseFlag(String data) {
        boolean enabled = true;

        switch (data) {
            case "0":
            case "00":
                enabled = false;
                break;
        }

        return new FlagStatus(enabled);
    }

    /**
     * Reads the first three characters as three independent flags and ignores any characters after
     * them.
     */
    private static EnableStatus parseEnableFlags(String data) {
        String firstFlagLabel;
        String middleFlagLabel;
        String lastFlagLabel;
        if (data.isEmpty()) {
            firstFlagLabel = NOT_APPLICABLE;
            middleFlagLabel = NOT_APPLICABLE;
            lastFlagLabel = NOT_APPLICABLE;
        } else {
            // First character: "0" means enabled
            String firstFlag = data.substring(0,1);
            // The first flag has the opposite polarity to the other two. For example, "100" gives
            // DISABLE, DISABLE, DISABLE and "011" gives ENABLE for all three.
            switch (firstFlag) {
                case "0":
                    firstFlagLabel = ENABLE;
                    break;
                case "1":
                    firstFlagLabel = DISABLE;
                    break;
                default:
                    firstFlagLabel = DASH;
                    break;
            }

            // Third character: "1" means enabled
            String lastFlag = data.substring(2,3);
            switch (lastFlag) {
                case "0":
                    lastFlagLabel = DISABLE;
                    break;
                case "1":
                    lastFlagLabel = ENABLE;
                    break;
                default:
                    lastFlagLabel = DASH;
                    break;
            }

            // Second character: "1" means enabled
            int middleFlag = -1;
            String middleEnum = data.substring(1,2);
            switch (middleEnum) {
                case "0":
                    middleFlag = 0;
                    break;
                case "1":
                    middleFlag = 1;
                    break;
            }

            switch (middleFlag) {
                case 0:
                    middleFlagLabel = DISABLE;
                    break;
                case 1:
                    middleFlagLabel = ENABLE;
                    break;
                default:
                    middleFlagLabel = DASH;
            }
        }

        // Labels are passed in character order: first, middle, last.
        return new EnableStatus(firstFlagLabel, middleFlagLabel, lastFlagLabel);
    }

}
