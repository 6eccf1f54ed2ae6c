/*
 * Turns hexadecimal attribute strings into typed status objects, choosing the decoding by property
 * id. decode reads the current string for an appliance and property from ApplianceRegistry and
 * passes it to decodeByType, whose switch sends each known id to one private decoder and returns
 * null for any other id. The decoders read the string two hex characters per byte, map codes to
 * the display strings held in the static fields or to numbers, and most wrap the result in a
 * StatusDecoder subtype. parseHex is the shared helper that turns an unparsable or out-of-range
 * slice into 0. The decoders do not share one value for an empty string, so each one's default has
 * to be checked on its own.
 */
package com.ge.cafe.appliance;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.model.LabelValue;
import com.ge.cafe.appliance.model.TextValue;
import com.ge.cafe.appliance2.ModeState;
import com.ge.cafe.appliance2.PowerLevelSetting;
import com.ge.cafe.appliance2.ToggleSetting;
import com.ge.cafe.appliance2.CookTimeSetting;
import com.ge.cafe.appliance2.ProbeSetting;
import com.ge.cafe.appliance2.ButtonState;
import com.ge.cafe.appliance2.LockState;
import com.ge.cafe.appliance2.RackSetting;
import com.ge.cafe.appliance2.OvenDrawerSetting;
import com.ge.cafe.appliance2.ModelCode;
import com.ge.cafe.appliance2.ProbeTempSetting;
import com.ge.cafe.appliance2.TemperatureSetpoint;
import com.ge.cafe.appliance2.PanSetting;
import com.ge.cafe.appliance2.ClosedLoopMode;
import com.ge.cafe.appliance2.TripleValue;
import com.ge.cafe.appliance2.UnitSetting;
import com.ge.cafe.appliance2.PairValue;
import com.ge.cafe.appliance2.ZoneMap;
import com.ge.cafe.appliance2.OvenModeSetting;
import com.ge.cafe.appliance2.ElementSetting;
import com.ge.cafe.appliance2.ConvectionSetting;
import com.ge.cafe.appliance2.ShelfSetting;
import com.ge.cafe.appliance2.SensorSetting;
import com.ge.cafe.appliance2.HoldSetting;
import com.ge.cafe.appliance2.NameSetting;
import com.ge.cafe.appliance2.ProgramCodeSetting;
import com.ge.cafe.appliance2.ZoneRange;
import com.ge.cafe.appliance2.ModeSelector;
import com.ge.cafe.appliance2.LevelSetting;
import com.ge.cafe.appliance2.FlagSetting;
import com.ge.cafe.appliance2.StatusFlags;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Decodes hexadecimal property values into status models.
 */
public class StatusDecoder {
    /**
     * Every display string is fetched through CafeApplication.getInstance().getString once, during
     * static initialization of this class, so the first touch of StatusDecoder needs the
     * application instance to be usable, and the text stays as it was fetched at that moment for
     * the life of the class.
     */
    public static final String fridgeFull = CafeApplication.getInstance().getString(R.string.fridge_full);
    public static final String fridgeNotApplicable = CafeApplication.getInstance().getString(R.string.fridge_not_applicable);
    public static final String fridgeNotHeating = CafeApplication.getInstance().getString(R.string.fridge_not_heating);
    public static final String fridgeHeating = CafeApplication.getInstance().getString(R.string.fridge_heating);
    public static final String fridgeReady = CafeApplication.getInstance().getString(R.string.fridge_ready);
    public static final String fridgeNotPresent = CafeApplication.getInstance().getString(R.string.fridge_not_present);
    public static final String fridgePresent = CafeApplication.getInstance().getString(R.string.fridge_present);
    public static final String fridgePodNeedsReplace = CafeApplication.getInstance().getString(R.string.fridge_pod_needs_replace);
    public static final String fridgeNotFull = CafeApplication.getInstance().getString(R.string.fridge_not_full);
    public static final String fridgeGood = CafeApplication.getInstance().getString(R.string.fridge_good);
    public static final String fridgeUnfilteredWater = CafeApplication.getInstance().getString(R.string.fridge_unfiltered_water);
    public static final String fridgeLeakDetected = CafeApplication.getInstance().getString(R.string.fridge_leak_detected);
    public static final String fridgeReplace = CafeApplication.getInstance().getString(R.string.fridge_replace);
    public static final String fridgeExpired = CafeApplication.getInstance().getString(R.string.fridge_expired);
    public static final String fridgeEnable = CafeApplication.getInstance().getString(R.string.fridge_enable);
    public static final String fridgeDisable = CafeApplication.getInstance().getString(R.string.fridge_disable);
    public static final String fridgeFahrenheit = CafeApplication.getInstance().getString(R.string.fridge_fahrenheit);
    public static final String fridgeCelsius = CafeApplication.getInstance().getString(R.string.fridge_celsius);
    /**
     * closed and open are compared by reference in decodeDoorSet, which works because the door
     * strings there are always assigned from these two fields.
     */
    public static final String closed = CafeApplication.getInstance().getString(R.string.closed);
    public static final String open = CafeApplication.getInstance().getString(R.string.open);
    public static final String on = CafeApplication.getInstance().getString(R.string.on);
    public static final String off = CafeApplication.getInstance().getString(R.string.off);
    public static final String paused = CafeApplication.getInstance().getString(R.string.paused);
    public static final String completed = CafeApplication.getInstance().getString(R.string.completed);
    public static final String statusDash = CafeApplication.getInstance().getString(R.string.status_dash);
    public static final String fridgeKcup = CafeApplication.getInstance().getString(R.string.fridge_kcup_string);
    public static final String fridgeFaultNeedCleared = CafeApplication.getInstance().getString(R.string.fridge_fault_need_cleared);
    public static final String fridgeFaultLockedOut = CafeApplication.getInstance().getString(R.string.fridge_fault_locked_out);
    public static final String available = CafeApplication.getInstance().getString(R.string.available);
    public static final String notAvailable = CafeApplication.getInstance().getString(R.string.not_available);

    //microwave cook
    public static final String microwaveNoMode = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_no_mode);
    public static final String microwaveTimed = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_timed);
    public static final String microwavePopcorn = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_popcorn);
    public static final String microwavePotato = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_potato);
    public static final String microwaveFrozenVegetables = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_frozen_vegetables);
    public static final String microwaveFreshVegetables = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_fresh_vegetables);
    public static final String microwavePizza = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_pizza);
    public static final String microwaveReheat = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_reheat);
    public static final String microwaveDinnerPlate = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_dinner_plate);
    public static final String microwaveBeverage = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_beverage);
    public static final String microwaveDefrostByWeight = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_defrost_by_weight);
    public static final String microwaveDefrostByTime = CafeApplication.getInstance().getString(R.string.microwave_cook_mode_defrost_by_time);

    //oven
    public static final String ovenUpper = CafeApplication.getInstance().getString(R.string.oven_upper_oven);
    public static final String ovenLower = CafeApplication.getInstance().getString(R.string.oven_lower_oven);
    public static final String ovenContinueBeep = CafeApplication.getInstance().getString(R.string.oven_continue_beep);
    public static final String ovenBeep = CafeApplication.getInstance().getString(R.string.oven_beep);
    public static final String oven12Hour = CafeApplication.getInstance().getString(R.string.oven_clock_12_hour);
    public static final String oven24Hour = CafeApplication.getInstance().getString(R.string.oven_clock_24_hour);
    /**
     * ovenOff, offCode and offMode read the same resource as off, so they hold equal text.
     */
    public static final String ovenOff = CafeApplication.getInstance().getString(R.string.off);
    /**
     * lowLevel and lowSetting read the same resource and hold equal text.
     */
    public static final String lowLevel = CafeApplication.getInstance().getString(R.string.low);
    public static final String ovenStd = CafeApplication.getInstance().getString(R.string.oven_std);
    public static final String ovenHigh = CafeApplication.getInstance().getString(R.string.oven_high);
    public static final String offCode = CafeApplication.getInstance().getString(R.string.off);
    public static final String ovenPreheating = CafeApplication.getInstance().getString(R.string.oven_preheating);
    public static final String offMode = CafeApplication.getInstance().getString(R.string.off);
    public static final String lowSetting = CafeApplication.getInstance().getString(R.string.low);
    public static final String ovenDrawerMedium = CafeApplication.getInstance().getString(R.string.oven_drawer_medium);
    public static final String ovenDrawerHigh = CafeApplication.getInstance().getString(R.string.oven_drawer_high);



    /**
     * Returns the hex digits from start (inclusive) to end (exclusive) as an int, for example
     * parseHex("0a1f", 0, 2) gives 10 and parseHex("0a1f", 0, 4) gives 2591. An empty string gives
     * 0 without parsing.
     */
    protected static int parseHex(String data, int start, int end) {
        if (!data.isEmpty()) {
            try {
                // substring runs inside the try, so indexes past the end fall into the catch along
                // with bad digits; parseHex("0a", 0, 4) gives 0.
                return Integer.parseInt(data.substring(start, end), 16);
            } catch (Exception ex) {
                // Every parse or index failure collapses to 0, so a caller cannot tell a real zero
                // from a failed parse.
                return 0;
            }
        } else
            return 0;
    }

    /**
     * The attribute string comes from ApplianceRegistry for this appliance id and property; it is
     * decoded exactly as decodeByType would decode it.
     */
    public static StatusDecoder decode(String exId, String propertyId) {
        String val = ApplianceRegistry.getInstance().getAttribute(exId, propertyId);
        return decodeByType(propertyId, val);
    }

    /**
     * Returns null for any property id not listed, and also for 0x5004, 0x5005 and 0x5006, whose
     * decoders return null, so callers must check the result.
     */
    public static StatusDecoder decodeByType(String propertyId, String val) {
        StatusDecoder model = null;
        // Switching on a String throws NullPointerException when propertyId is null. Matching is
        // exact and case-sensitive, so "0x100A" is not the same as "0x100a".
        switch(propertyId){
            // Most decoders call isEmpty, substring or equals on val, so a null val throws for
            // those branches instead of giving a default.
            case "0x0006":
                model = decodeSwitch(val);
                break;
            case "0x000a":
                model = decodeMinutes(val);
                break;
            case "0x0004":
                model = decodeBinaryFlag(val);
                break;
            case "0x1009":
                model = decodeAlarm(val);
                break;
            case "0x1010":
                model = decodeStatusPair(val);
                break;
            case "0x1007":
                model = decodeFlags(val);
                break;
            case "0x100a":
                model = decodeDoors(val);
                break;
            case "0x1005":
                model = decodeTwoInts(val);
                break;
            case "0x1016":
                model = decodeDoorSet(val);
                break;
            case "0x100b":
                model = decodeRange(val);
                break;
            case "0x0007":
                model = decodeUnit(val);
                break;
            case "0x0009":
                model = decodeToggle(val);
                break;
            case "0x100f":
                model = decodeSimpleHot(val);
                break;
            case "0x100e":
                model = decodeSimple(val);
                break;
            case "0x1019":
                model = decodeCookMode(val);
                break;
            case "0x5c10":
                model = decodeRemote(val);
                break;
            case "0x5c11":
                model = decodeCookStatus(val);
                break;
            case "0x5c14":
                model = decodeCycle(val);
                break;
            case "0x5c15":
                model = decodeCookTime(val);
                break;
            case "0x5c19":
                model = decodeTimeOfDay(val);
                break;
            case "0x5c1a":
                model = decodeHours(val);
                break;
            case "0x0051":
                model = decodeCount(val);
                break;
            case "0x5020":
                model = decodeSensorString(val);
                break;
            case "0x5000":
                model = decodeDoorStatus(val);
                break;
            case "0x5001":
                model = decodeRaw(val);
                break;
            case "0x5002":
                model = decodeDoor(val);
                break;
            case "0x5003":
                model = decodeBeverage(val);
                break;
            case "0x5004":
                model = decodeProperty5004(val);
                break;
            case "0x5005":
                model = decodeProperty5005(val);
                break;
            case "0x5006":
                model = decodeProperty5006(val);
                break;
            case "0x5007":
                model = decodeFlagBits(val);
                break;
            case "0x5008":
                model = decodeTemperaturePair(val);
                break;
            // The ids from 0x5100 to 0x510b and from 0x5200 to 0x520b go through the same decoders
            // in the same order, so a change to one of these decoders changes both families.
            case "0x5100":
                model = decodeTimeRange(val);
                break;
            case "0x5101":
                model = decodeLevelTwo(val);
                break;
            case "0x5102":
                model = decodeU16(val);
                break;
            case "0x5103":
                model = decodeU16Short(val);
                break;
            case "0x5104":
                model = decodeU16Level(val);
                break;
            case "0x5105":
                model = decodeU16Time(val);
                break;
            case "0x5106":
                model = decodeByteValue(val);
                break;
            case "0x5107":
                model = decodeBoolSetting(val);
                break;
            case "0x5108":
                model = decodeU16Setting(val);
                break;
            case "0x5109":
                model = decodeU16Reading(val);
                break;
            case "0x510a":
                model = decodeBoolState(val);
                break;
            case "0x510b":
                model = decodeByteMap(val);
                break;
            case "0x5200":
                model = decodeTimeRange(val);
                break;
            case "0x5201":
                model = decodeLevelTwo(val);
                break;
            case "0x5202":
                model = decodeU16(val);
                break;
            case "0x5203":
                model = decodeU16Short(val);
                break;
            case "0x5204":
                model = decodeU16Level(val);
                break;
            case "0x5205":
                model = decodeU16Time(val);
                break;
            case "0x5206":
                model = decodeByteValue(val);
                break;
            case "0x5207":
                model = decodeBoolSetting(val);
                break;
            case "0x5208":
                model = decodeU16Setting(val);
                break;
            case "0x5209":
                model = decodeU16Reading(val);
                break;
            case "0x520a":
                model = decodeBoolState(val);
                break;
            case "0x520b":
                model = decodeByteMap(val);
                break;
            case "0x5009":
                model = decodeSmall(val);
                break;
            case "0x551c":
                model = decodePair(val);
                break;
            case "0x5520":
                model = decodeSensors(val);
                break;
            case "0x5671":
                model = decodeClockTime(val);
                break;
            case "0x5672":
                model = decodeSetpointAlt(val);
                break;
            case "0x5673":
                model = decodeSetpoint(val);
                break;
            case "0x5678":
                model = decodeLimit(val);
                break;
            case "0x5675":
                model = decodeCelsius(val);
                break;
            case "0x5670":
                model = decodeLevel(val);
                break;
            case "0x5677":
                model = decodeFanSpeed(val);
                break;
            case "0x5674":
                model = decodeTimer(val);
                break;
            case "0x5676":
                model = decodeTimer(val);
                break;
            case "0x5770":
                model = decodeMode(val);
                break;
            // Ids 0x5771 to 0x5777 all pass the raw string to PanSetting without parsing it here.
            case "0x5771":
            case "0x5772":
            case "0x5773":
            case "0x5774":
            case "0x5775":
            case "0x5776":
            case "0x5777":
                model = decodeCodeA(val);
                break;
            case "0x5778":
            case "0x5779":
            case "0x577a":
            case "0x577b":
            case "0x577c":
            case "0x577d":
            case "0x577e":
                model = decodeCodeB(val);
                break;
            // Ids 0x6214 to 0x621d share one decoder that reads the first two bytes as one number.
            case "0x6214":
            case "0x6215":
            case "0x6216":
            case "0x6217":
            case "0x6218":
            case "0x6219":
            case "0x621a":
            case "0x621b":
            case "0x621c":
            case "0x621d":
                model = decodeHumidity(val);
                break;
            // Ids 0x6200 to 0x6209 pass the raw string on unchanged.
            case "0x6200":
            case "0x6201":
            case "0x6202":
            case "0x6203":
            case "0x6204":
            case "0x6205":
            case "0x6206":
            case "0x6207":
            case "0x6208":
            case "0x6209":
                model = decodeText(val);
                break;
            case "0x5b00":
                model = decodeChannel(val);
                break;
            case "0x5b03":
                model = decodeSensorLevel(val);
                break;
            case "0x5b02":
                model = decodeSensorState(val);
                break;
            case "0x500f":
                model = decodeSensorIndex(val);
                break;
            case "0x5b01":
                model = decodeSensorCount(val);
                break;
            case "0x5b04":
                model = decodeSensorText(val);
                break;
            case "0x5300":
                model = decodeRawText(val);
                break;
            // An unmatched id leaves model null.
            default:
                break;
        }

        return model;
    }

    /**
     * Default value: -1
     * Signed values 0 and 1 are valid; any other value leaves the default.
     *
     * @param hex hexadecimal string
     * @return flag reading
     */
    private static com.ge.cafe.appliance.typed.IntReading decodeBinaryFlag(String hex) {
        com.ge.cafe.appliance.typed.IntReading flag = new com.ge.cafe.appliance.typed.IntReading(-1);
        if (!hex.isEmpty()) {
            // Only the first two characters are read; the converted text is parsed as a decimal
            // int, and anything outside 0 and 1 keeps -1.
            final int value = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(0, 2)));
            if (value == 0 || value == 1) {
                flag.value = value;
            }
        }
        return flag;
    }

    /**
     * Reads the first byte through parseHex, so an empty, short or non-hex value gives 0.
     */
    private static StatusDecoder decodeSwitch(String hex) {
        return new com.ge.cafe.appliance.typed.IntSetting(parseHex(hex, 0, 2));
    }

    /**
     * Maps exactly "01" to the enable text and every other string, including "1" or "0100", to the
     * disable text; a null argument throws NullPointerException in the switch.
     */
    private static String resolveOnOff( String data ){
        switch(data){
            case "00":
                return fridgeDisable;
            case "01":
                return fridgeEnable;
            default:
                return fridgeDisable;
        }
    }

    /**
     * True only for the exact text "01"; "1", "001" and "0100" are false, and a null argument
     * throws.
     */
    private static boolean isOn( String data ){
        return data.equals("01");
    }

    /**
     * The first byte is converted with UnitConverter.hexToSignedByteString and the resulting text
     * is parsed as decimal.
     */
    private static StatusDecoder decodeMinutes(String hex) {
        // An empty value gives 0. A non-empty value needs at least two characters or substring
        // throws StringIndexOutOfBoundsException.
        int minutes = 0;
        if (!hex.isEmpty())
            minutes = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(0, 2)));
        return new com.ge.cafe.appliance.typed.IntStatus(minutes);
    }

    /**
     * An empty value gives the not-applicable text for both doors; a non-empty value needs at
     * least four characters.
     */
    private static com.ge.cafe.appliance.model.StringPair decodeDoors(String hex) {
        com.ge.cafe.appliance.model.StringPair doors;
        if (hex.isEmpty())
            doors = new com.ge.cafe.appliance.model.StringPair(fridgeNotApplicable, fridgeNotApplicable);
        else {
            final String leftDoor;
            // The byte is upper-cased before matching, so "ff" and "FF" both reach the
            // not-applicable branch, which is also the default for any other code.
            switch (hex.substring(0, 2).toUpperCase()) {
                case "00":
                    leftDoor = off;
                    break;
                case "01":
                    leftDoor = on;
                    break;
                case "FF":
                default:
                    leftDoor = fridgeNotApplicable;
                    break;
            }
            final String rightDoor;
            switch (hex.substring(2, 4).toUpperCase()) {
                case "00":
                    rightDoor = off;
                    break;
                case "01":
                    rightDoor = on;
                    break;
                case "FF":
                default:
                    rightDoor = fridgeNotApplicable;
                    break;
            }
            // StringPair is built with the second byte's text first and the first byte's text
            // second: "0100" gives StringPair(off, on).
            doors = new com.ge.cafe.appliance.model.StringPair(rightDoor, leftDoor);
        }
        return doors;
    }

    /**
     * Reads seven fields from at least fourteen characters; a shorter non-empty value throws
     * StringIndexOutOfBoundsException, and non-hex digits in the numeric fields throw
     * NumberFormatException, since nothing here catches them.
     */
    private static com.ge.cafe.appliance.model.KCupStatus decodeStatusPair(String hex) {
        com.ge.cafe.appliance.model.KCupStatus status;
        if (hex.isEmpty())
            status = new com.ge.cafe.appliance.model.KCupStatus(fridgeNotApplicable, 0, 0,fridgeNotApplicable, fridgeNotApplicable, fridgeNotApplicable);
        else {
            String kCupDisplay;
            // Codes are matched exactly without upper-casing, so only "FD" and "FE" in upper case
            // select the fault texts and "fd" falls to the default.
            switch (hex.substring(0, 2)) {
                case "00":
                    kCupDisplay = fridgeNotHeating;
                    break;
                case "01":
                    kCupDisplay = fridgeHeating;
                    break;
                case "02":
                    kCupDisplay = fridgeReady;
                    break;
                case "FD":
                    kCupDisplay = fridgeFaultNeedCleared;
                    break;
                case "FE":
                    kCupDisplay = fridgeFaultLockedOut;
                    break;
                case "FF":
                default:
                    kCupDisplay = fridgeNotApplicable;
                    break;
            }

            // Characters 2 to 6 form one 16-bit value, so "00" + "0064" + ... gives 100 for the
            // first number.
            final int percentLater = Integer.parseInt(hex.substring(2, 6), 16);
            // The fourth byte, characters 6 to 8, is read as an unsigned byte from 0 to 255.
            final int percentRemaining = Integer.parseInt(hex.substring(6, 8), 16);
            // Only "00" gives the not-full text; any other byte gives the full text. The strings
            // are fetched fresh here but come from the same resources as fridgeNotFull and
            // fridgeFull.
            final String baskFull = hex.substring(8, 10).equals("00") ? CafeApplication.getInstance().getString(R.string.fridge_not_full) : CafeApplication.getInstance().getString(R.string.fridge_full);

            String text;
            switch (hex.substring(10, 12)) {
                case "00":
                    text = fridgeNotPresent;
                    break;
                case "01":
                    text = fridgePresent;
                    break;
                case "02":
                    // Codes 02 and 03 use the KCupStatus constants instead of the localized
                    // strings that codes 00 and 01 use.
                    text = com.ge.cafe.appliance.model.KCupStatus.NOT_PRESENT;
                    break;
                case "03":
                    text = com.ge.cafe.appliance.model.KCupStatus.PRESENT;
                    break;
                default:
                    text = fridgeNotApplicable;
                    break;
            }
            final String positionStatus = text;

            // The same text variable is reused for the pod byte after its previous value has been
            // saved in positionStatus.
            switch (hex.substring(12, 14)) {
                case "00":
                    text = fridgePodNeedsReplace;
                    break;
                case "01":
                    text = fridgeReady;
                    break;
                default:
                    text = fridgeNotApplicable;
                    break;
            }
            final String removeReplacePod = text;

            // The empty-value default passes 0 for both numbers and the not-applicable text for
            // every string.
            status = new com.ge.cafe.appliance.model.KCupStatus(kCupDisplay, percentLater, percentRemaining, baskFull, positionStatus, removeReplacePod);
        }
        return status;
    }

    /**
     * The whole string is compared, not just its first byte, so "0100" or an empty string gives
     * the not-applicable text.
     */
    private static LabelValue decodeSimple(String hex) {
        LabelValue label;
        switch (hex) {
            case "00":
                label = new LabelValue(fridgeDisable);
                break;
            case "01":
                label = new LabelValue(fridgeEnable);
                break;
            default:
                label = new LabelValue(fridgeNotApplicable);
                break;
        }
        return label;
    }

    /**
     * Same mapping as decodeSimple but wrapped in NamedValue: exact "00" and "01" select the
     * disable and enable texts, anything else the not-applicable text.
     */
    private static com.ge.cafe.appliance.model.NamedValue decodeSimpleHot(String hex) {
        com.ge.cafe.appliance.model.NamedValue label;
        switch (hex) {
            case "00":
                label = new com.ge.cafe.appliance.model.NamedValue(fridgeDisable);
                break;
            case "01":
                label = new com.ge.cafe.appliance.model.NamedValue(fridgeEnable);
                break;
            default:
                label = new com.ge.cafe.appliance.model.NamedValue(fridgeNotApplicable);
                break;
        }
        return label;
    }

    private static com.ge.cafe.appliance.typed.StringSetting decodeToggle(String hex) {
        String text;
        // The whole string is upper-cased and then compared, so "ff", "FF", an empty string and
        // any longer value all give the not-applicable text.
        switch (hex.toUpperCase()) {
            case "01":
                text = fridgeEnable;
                break;
            case "00":
                text = fridgeDisable;
                break;
            case "FF":
            default:
                text = fridgeNotApplicable;
                break;
        }
        return new com.ge.cafe.appliance.typed.StringSetting(text);
    }

    /**
     * Fahrenheit is chosen for an empty value and for anything other than the exact text "01".
     */
    private static com.ge.cafe.appliance.typed.StringStatus decodeUnit(String hex) {
        String unit;
        if (hex.isEmpty())
            unit = fridgeFahrenheit;
        else {
            switch (hex) {
                case "00":
                    unit = fridgeFahrenheit;
                    break;
                case "01":
                    unit = fridgeCelsius;
                    break;
                default:
                    unit = fridgeFahrenheit;
                    break;
            }
        }
        return new com.ge.cafe.appliance.typed.StringStatus(unit);
    }

    /**
     * Four signed bytes; an empty value yields the limits 34, 47, -6 and 6.
     *
     * @param hex hexadecimal string
     * @return temperature limits
     */
    private static com.ge.cafe.appliance.model.Bounds decodeRange(String hex) {
        // A non-empty value must hold at least eight characters, otherwise substring throws; each
        // byte is converted with hexToSignedByteString and the text parsed as decimal.
        com.ge.cafe.appliance.model.Bounds limits;
        if (hex.isEmpty())
            limits = new com.ge.cafe.appliance.model.Bounds(34, 47, -6, 6);
        else {
            final int first = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(0, 2)));
            final int second = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(2, 4)));
            final int third = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(4, 6)));
            final int fourth = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(6, 8)));
            limits = new com.ge.cafe.appliance.model.Bounds(first, second, third, fourth);
        }
        return limits;
    }

    /**
     * Reads four door bytes and a summary from the first three. The summary tests use == and != on
     * the String references, which gives the right answer because each door string is assigned
     * from the open, closed or fridgeNotApplicable fields; a not-applicable door counts as not
     * open. For "00000100": both fridge doors closed and the freezer open gives the freezer-open
     * text, and "01000100" gives the all-open text.
     */
    private static com.ge.cafe.appliance.model.ProductInfo decodeDoorSet(String hex) {
        com.ge.cafe.appliance.model.ProductInfo doors;
        if (hex.isEmpty())
            doors = new com.ge.cafe.appliance.model.ProductInfo(closed, closed, closed, fridgeNotApplicable, statusDash);
        else {
            String leftFridgeDoor;
            // Matching is exact, so "FF" or any other code gives the not-applicable text for that
            // door.
            switch (hex.substring(0, 2)) {
                case "00":
                    leftFridgeDoor = closed;
                    break;
                case "01":
                    leftFridgeDoor = open;
                    break;
                default:
                    leftFridgeDoor = fridgeNotApplicable;
                    break;
            }
            String rightFridgeDoor;
            switch (hex.substring(2, 4)) {
                case "00":
                    rightFridgeDoor = closed;
                    break;
                case "01":
                    rightFridgeDoor = open;
                    break;
                default:
                    rightFridgeDoor = fridgeNotApplicable;
                    break;
            }
            String freezerDoor;
            switch (hex.substring(4, 6)) {
                case "00":
                    freezerDoor = closed;
                    break;
                case "01":
                    freezerDoor = open;
                    break;
                default:
                    freezerDoor = fridgeNotApplicable;
                    break;
            }
            String drawerDoor;
            switch (hex.substring(6, 8)) {
                case "00":
                    drawerDoor = closed;
                    break;
                case "01":
                    drawerDoor = open;
                    break;
                default:
                    drawerDoor = fridgeNotApplicable;
                    break;
            }
            // Summary text depends on which of the first three doors are open
            final String summary = rightFridgeDoor != open && leftFridgeDoor != open
                    ? freezerDoor == open ? CafeApplication.getInstance().getString(R.string.fridge_freezer_open)
                    : CafeApplication.getInstance().getString(R.string.fridge_closed)
                    : freezerDoor == open ? CafeApplication.getInstance().getString(R.string.fridge_door_status_all_open)
                    : CafeApplication.getInstance().getString(R.string.fridge_refrigerator_open);
            doors = new com.ge.cafe.appliance.model.ProductInfo(leftFridgeDoor, rightFridgeDoor, freezerDoor, drawerDoor, summary);
        }
        return doors;
    }

    /**
     * An empty value gives -1234 for both numbers; otherwise the first two bytes are converted
     * with hexToSignedByteString and parsed as decimal, and fewer than four characters throws.
     */
    private static com.ge.cafe.appliance.model.Dimensions decodeTwoInts(String hex) {
        return hex.isEmpty() ? new com.ge.cafe.appliance.model.Dimensions(-1234, -1234)
                : new com.ge.cafe.appliance.model.Dimensions(Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(0, 2))),
                Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(2, 4))));
    }

    /**
     * Bits 1 and 2 mark the two buckets as present, bits 4 and 8 mark them as full.
     *
     * @param hex hexadecimal string
     * @return bucket status
     */
    private static com.ge.cafe.appliance.model.FlagInfo decodeFlags(String hex) {
        com.ge.cafe.appliance.model.FlagInfo status;
        if (hex.isEmpty())
            status = new com.ge.cafe.appliance.model.FlagInfo(false, false, fridgeNotFull, fridgeNotFull, statusDash);
        else {
            // The whole string is parsed as one hex int, so a value longer than the int range or
            // with non-hex digits throws NumberFormatException.
            final int bits = Integer.parseInt(hex, 16);
            final boolean firstPresent = (bits & 1) != 0;
            final boolean secondPresent = (bits & 2) != 0;
            final String firstFull = (bits & 4) == 0 ? fridgeNotFull : fridgeFull;
            final String secondFull = (bits & 8) == 0 ? fridgeNotFull : fridgeFull;
            // The dash text appears when neither bucket is present; otherwise not-full wins if any
            // present bucket is not full. Bits 0x5 give first present and full, second absent, so
            // the summary is full; bits 0x3 give both present and neither full, so not-full.
            final String summary = !firstPresent && !secondPresent ? statusDash
                    : firstPresent && firstFull.equals(fridgeNotFull) || secondPresent && secondFull.equals(fridgeNotFull)
                    ? fridgeNotFull : fridgeFull;
            status = new com.ge.cafe.appliance.model.FlagInfo(firstPresent, secondPresent, firstFull, secondFull, summary);
        }
        return status;
    }

    /**
     * The first byte is upper-cased before matching, but the second byte, read only when the first
     * is "00", is matched exactly.
     */
    private static TextValue decodeAlarm(String hex) {
        TextValue alarm;
        if (hex.isEmpty())
            alarm = new TextValue(fridgeNotApplicable);
        else {
            String alarmText;
            switch (hex.substring(0, 2).toUpperCase()) {
                case "00":
                    // Only this branch reads characters 2 to 4, so "03" alone decodes while "00"
                    // alone throws StringIndexOutOfBoundsException.
                    switch (hex.substring(2, 4)) {
                        case "00":
                            alarmText = fridgeGood;
                            break;
                        case "01":
                            alarmText = fridgeReplace;
                            break;
                        case "02":
                            alarmText = fridgeExpired;
                            break;
                        default:
                            alarmText = fridgeNotApplicable;
                            break;
                    }
                    break;
                case "03":
                    alarmText = fridgeUnfilteredWater;
                    break;
                case "04":
                    alarmText = fridgeLeakDetected;
                    break;
                case "FF":
                default:
                    alarmText = fridgeNotApplicable;
                    break;
            }
            alarm = new TextValue(alarmText);
        }
        return alarm;
    }

    /**
     * Passes the whole string through resolveOnOff, so only the exact text "01" gives the enable
     * text.
     */
    private static StatusDecoder decodeRemote(String hex) {
        return new com.ge.cafe.status.time.ToggleSetting(resolveOnOff(hex));
    }

    /**
     * Wraps true only for the exact text "01".
     */
    private static StatusDecoder decodeCycle(String hex) {
        return new com.ge.cafe.status.time.BoolWrapper(isOn(hex));
    }

    /**
     * Hours and minutes as signed bytes.
     *
     * @param hex hexadecimal string
     * @return hours and minutes
     */
    private static com.ge.cafe.status.time.IntPair decodeCookTime(String hex) {
        // Both defaults are 0; a non-empty value needs four characters.
        com.ge.cafe.status.time.IntPair cookTime;
        if (hex.isEmpty())
            cookTime = new com.ge.cafe.status.time.IntPair(0, 0);
        else {
            final int hours = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(0, 2)));
            final int minutes = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(2, 4)));
            cookTime = new com.ge.cafe.status.time.IntPair(hours, minutes);
        }
        return cookTime;
    }

    /**
     * Minutes of 60 or more are carried over into the hours.
     *
     * @param hex hexadecimal string
     * @return hours and minutes
     */
    private static com.ge.cafe.status.time.Dimensions decodeTimeOfDay(String hex) {
        com.ge.cafe.status.time.Dimensions timeOfDay;
        if (hex.isEmpty())
            timeOfDay = new com.ge.cafe.status.time.Dimensions(0, 0);
        else {
            int hours = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(0, 2)));
            int minutes = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(2, 4)));
            // A minutes byte of 75 with hours 1 becomes hours 2 and minutes 15; values below 60
            // are left as they are, including negatives.
            if (minutes >= 60) {
                hours += (minutes / 60);
                minutes %= 60;
            }
            timeOfDay = new com.ge.cafe.status.time.Dimensions(hours, minutes);
        }
        return timeOfDay;
    }

    /**
     * The first two characters are read as a decimal number.
     *
     * @param hex hexadecimal string
     * @return value
     */
    private static com.ge.cafe.status.time.BitFlags decodeHours(String hex) {
        int value = 0;
        if (!hex.isEmpty()) {
            // The slice is parsed in base 10, so "12" gives 12 while a slice with hex letters such
            // as "1a" throws NumberFormatException.
            value = Integer.parseInt(hex.substring(0, 2));
        }
        return new com.ge.cafe.status.time.BitFlags(value);
    }

    /**
     * Uses a signed byte; only values above 1 replace the default of 0.
     *
     * @param hex hexadecimal string
     * @return count
     */
    private static com.ge.cafe.appliance.IntValue decodeCount(String hex) {
        com.ge.cafe.appliance.IntValue count = new com.ge.cafe.appliance.IntValue(0);
        // Only a string of exactly four characters is read, and only its first byte counts; any
        // other length keeps 0, as do decoded values 0 and 1.
        if ((hex.length() == 4) && (!hex.isEmpty())) {
            final int b = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(0, 2)));
            if (b > 1)
                count.value = b;
        }
        return count;
    }

    /**
     * Reads event, cook mode, door and a bounded number from eight characters; the empty default
     * is dash, dash, closed and 0.
     */
    private static com.ge.cafe.status.time.TextRecord decodeCookStatus(String hex) {
        com.ge.cafe.status.time.TextRecord status;
        if (hex.isEmpty())
            status = new com.ge.cafe.status.time.TextRecord(statusDash, statusDash, closed, 0);
        else {
            String event;
            // Matching is exact and case-sensitive for all three code bytes; unknown event and
            // mode codes give the dash text and an unknown door code gives the not-applicable
            // text.
            switch (hex.substring(0, 2)) {
                case "00":
                    event = off;
                    break;
                case "01":
                    event = on;
                    break;
                case "02":
                    event = paused;
                    break;
                case "03":
                    event = completed;
                    break;
                default:
                    event = statusDash;
                    break;
            }

            String model;
            switch (hex.substring(2, 4)) {
                case "00":
                    model = microwaveNoMode;
                    break;
                case "01":
                    model = microwaveTimed;
                    break;
                case "02":
                    model = microwavePopcorn;
                    break;
                case "03":
                    model = microwavePotato;
                    break;
                case "04":
                    model = microwaveFrozenVegetables;
                    break;
                case "05":
                    model = microwaveFreshVegetables;
                    break;
                case "06":
                    model = microwavePizza;
                    break;
                case "07":
                    model = microwaveReheat;
                    break;
                case "08":
                    model = microwaveDinnerPlate;
                    break;
                case "09":
                    model = microwaveBeverage;
                    break;
                // The two codes above 09 are matched in lower case only, so "0A" and "0B" give the
                // dash text.
                case "0a":
                    model = microwaveDefrostByWeight;
                    break;
                case "0b":
                    model = microwaveDefrostByTime;
                    break;
                default:
                    model = statusDash;
                    break;
            }

            String door;
            switch (hex.substring(4, 6)) {
                case "00":
                    door = closed;
                    break;
                case "01":
                    door = open;
                    break;
                default:
                    door = fridgeNotApplicable;
                    break;
            }

            // Clamped to the range 0..10
            int priority = Integer.parseInt(UnitConverter.hexToSignedByteString(hex.substring(6, 8)));
            if (priority < 0)
                priority = 0;
            if (10 < priority)
                priority = 10;

            // The last byte, after conversion, has been clamped to the range 0 to 10, so 12
            // becomes 10 and a negative value becomes 0.
            status = new com.ge.cafe.status.time.TextRecord(event, model, door, priority);
        }
        return status;
    }

    /**
     * Reads two bytes as one unsigned number and divides by 100 with integer division, so "0bb8"
     * (3000) gives 30 and "0063" (99) gives 0; an empty value keeps PowerLevelSetting.unsetValue.
     */
    private static StatusDecoder decodeSetpoint(String hex) {
        int value = PowerLevelSetting.unsetValue;
        if (!hex.isEmpty()) {
            value = parseHex(hex, 0, 4) / 100;
        }
        return new PowerLevelSetting(value);
    }

    /**
     * Same two-byte read as decodeSetpoint but without the division, so "0bb8" gives 3000; parse
     * failures give 0 through parseHex.
     */
    private static StatusDecoder decodeSetpointAlt(String hex) {
        int value = PowerLevelSetting.unsetValue;
        if (!hex.isEmpty()) {
            try {
                value = parseHex(hex, 0, 4);
            } catch (Exception ex) {}
        }
        return new PowerLevelSetting(value);
    }

    /**
     * An empty value gives -1; otherwise the first byte through parseHex, so a bad or short value
     * gives 0, not -1.
     */
    private static StatusDecoder decodeCelsius(String hex) {
        int cels = -1;
        if (!hex.isEmpty()) {
            cels = parseHex(hex, 0, 2);
        }
        return new ToggleSetting(cels);
    }

    /**
     * First byte through parseHex, with -1 only for an empty string.
     */
    private static StatusDecoder decodeLimit(String hex) {
        int fanspeed = -1;
        if(!hex.isEmpty())
            fanspeed = parseHex(hex, 0, 2);
        return new FlagSetting(fanspeed);
    }

    /**
     * First byte through parseHex, with -1 only for an empty string.
     */
    private static StatusDecoder decodeFanSpeed(String hex) {
        int theSpeed = -1;
        if (!hex.isEmpty())
            theSpeed = parseHex(hex, 0, 2);
        return new CookTimeSetting(theSpeed);
    }

    /**
     * First byte through parseHex, with -1 only for an empty string.
     */
    private static StatusDecoder decodeLevel(String hex) {
        int v = -1;
        if (!hex.isEmpty()) {
            v = parseHex(hex, 0, 2);
        }
        return new ModeSelector(v);
    }

    /**
     * Reads two bytes as one number, for example "003c" gives 60; empty or unparsable input gives
     * 0.
     */
    private static StatusDecoder decodeTimer(String hex) {
        int v = 0;

        if (!hex.isEmpty()) {
            try {
                v = parseHex(hex, 0, 4);
            } catch (Exception ex) {
            }
        }

        return new LevelSetting(v);
    }

    /**
     * Skips the first four characters and reads bytes at 4 to 6 and 6 to 8, so "00000c1e" gives 12
     * and 30. Empty input gives -1 for both; a short non-empty value gives 0 for the missing parts
     * through parseHex.
     */
    private static StatusDecoder decodeClockTime(String hex) {
        int hrs = -1;
        int mins = -1;

        if (!hex.isEmpty()) {
            hrs = parseHex(hex, 4, 6);
            mins = parseHex(hex, 6, 8);
        }
        return new ModeState(hrs, mins);
    }

    /**
     * First byte through parseHex, with -1 only for an empty string.
     */
    private static StatusDecoder decodeMode(String hex) {
        int value = -1;

        if (!hex.isEmpty()) {
            value = parseHex(hex, 0, 2);
        }
        return new ClosedLoopMode(value);
    }

    /**
     * The string is passed on unparsed, including an empty one.
     */
    private static StatusDecoder decodeCodeA(String hex) {
        return new PanSetting(hex);
    }

    /**
     * The string is passed on unparsed, including an empty one.
     */
    private static StatusDecoder decodeCodeB(String hex) {
        return new TemperatureSetpoint(hex);
    }

    /**
     * Reads two bytes as one number; an empty value keeps ProbeTempSetting.unsetValue, while a bad
     * or short value gives 0.
     */
    private static StatusDecoder decodeHumidity(String hex) {
        int hum = ProbeTempSetting.unsetValue;
        if (!hex.isEmpty()) {
            hum = parseHex(hex,0,4);
        }
        return new ProbeTempSetting(hum);
    }

    /**
     * Codes 00 to 03 give their own number, any other first byte gives 1, and an empty value gives
     * 0; the byte is upper-cased first, though all matched codes are digits only.
     */
    private static StatusDecoder decodeCookMode(String hex) {
        int value = 0;

        if (!hex.isEmpty()) {
            switch (hex.substring(0, 2).toUpperCase()) {
                case "00":
                    value = 0;
                    break;
                case "01":
                    value = 1;
                    break;
                case "02":
                    value = 2;
                    break;
                case "03":
                    value = 3;
                    break;
                default:
                    value = 1;
                    break;
            }
        }
        return new com.ge.cafe.appliance.model.ModeValue(value);
    }

    /**
     * The string is passed on unparsed.
     */
    private static StatusDecoder decodeText(String hex) {
        return new ModelCode(hex);
    }

    /**
     * Only the exact text "01" gives the enable text.
     */
    private static StatusDecoder decodeDoorStatus(String hex) {
        return new com.ge.cafe.appliance2.StringSetting(resolveOnOff(hex));
    }

    /**
     * First byte through parseHex, so empty or bad input gives 0.
     */
    private static StatusDecoder decodeRaw(String hex) {
        return new SensorSetting(parseHex(hex, 0, 2));
    }

    /**
     * Only the exact text "01" gives the enable text.
     */
    private static StatusDecoder decodeDoor(String hex) {
        return new NameSetting(resolveOnOff(hex));
    }

    /**
     * Only the exact text "01" gives the enable text.
     */
    private static StatusDecoder decodeBeverage(String hex) {
        return new com.ge.cafe.appliance2.CodeSetting(resolveOnOff(hex));
    }


    // These properties are not decoded
    private static StatusDecoder decodeProperty5004(String hex){
        // decodeByType passes this null straight back to its caller.
        return null;
    }
    private static StatusDecoder decodeProperty5005(String hex){
        return null;
    }
    private static StatusDecoder decodeProperty5006(String hex){
        return null;
    }

    /**
     * Parses the whole string as one hex int; empty or unparsable input leaves 0, which makes
     * every flag false.
     */
    private static StatusDecoder decodeFlagBits(String hex){
        int value = 0;
        if(!hex.isEmpty()){
            try{
                value = Integer.parseInt(hex, 16);
            }catch(Exception ex){}
        }

        boolean bitOne = (value & 0x01) != 0;
        boolean bitTwo = (value & 0x02) != 0;
        boolean bitThree = (value & 0x04) != 0;
        boolean bitFour = (value & 0x08) != 0;
        boolean bitFive = (value & 0x10) != 0;
        // The sixth flag reads mask 0x40 and mask 0x20 is not read, so the value "20" gives six
        // false flags while "40" sets only the last one.
        boolean bitSix = (value & 0x40) != 0;
        return new com.ge.cafe.appliance2.BurnerFlags(bitOne, bitTwo, bitThree, bitFour, bitFive, bitSix);
    }

    /**
     * The existing comments describe the defaults and the word order; the value needs at least
     * eight characters to replace them.
     */
    private static StatusDecoder decodeTemperaturePair(String hex){
        int left = 170;
        int right = 550;

        if(!hex.isEmpty()){
            try{
                // The first word is only kept when both words parse
                final int first = Integer.parseInt(hex.substring(0, 4), 16);
                // The first word is the minimum and the second the maximum. "00aa0226" gives
                // ZoneRange(170, 550). Both defaults stay if the value is empty or either word
                // fails to parse.
                right = Integer.parseInt(hex.substring(4, 8), 16);
                left = first;
            }catch(Exception ex){}
        }

        return new ZoneRange(left, right);
    }

    /**
     * Both bytes default to 0. If the first byte parses but the second fails, the first keeps its
     * value: "0a" gives PairValue(10, 0).
     */
    private static StatusDecoder decodePair(String hex){
        int one = 0;
        int two = 0;

        if(!hex.isEmpty()){
            try{
                one = Integer.parseInt(hex.substring(0, 2), 16);
                two = Integer.parseInt(hex.substring(2, 4), 16);
            }catch(Exception ex){}
        }

        return new PairValue(one, two);
    }

    /**
     * Reads a configuration byte followed by six pairs of bytes, one pair per named position. Any
     * failure returns the empty ZoneMap from the no-argument constructor instead of a partial one.
     */
    private static StatusDecoder decodeSensors(String hex){
        ZoneMap config = new ZoneMap();
        ArrayList<Integer> params = new ArrayList<>();
        int configI = 0;

        // An empty string returns the empty map before any parsing.
        if(hex.isEmpty())
            return config;

        // An odd length makes the last substring throw, so "0a0" returns the empty map.
        try{
            for(int x = 0; x < hex.length(); x += 2)
                params.add(Integer.parseInt(hex.substring(x, x + 2), 16));
        }catch(Exception ex){
            return config;
        }

        HashMap<String, StatusFlags> instructions = new HashMap<>();
        try {
            // At least thirteen bytes (twenty-six characters) are needed; fewer make params.get
            // throw and give the empty map, while extra bytes are ignored.
            configI = params.get(0);

            // Bytes 1 and 2 go to the first position, 3 and 4 to the next, and so on up to bytes
            // 11 and 12.
            instructions.put("leftFront", new StatusFlags(params.get(1), params.get(2)));
            instructions.put("leftRear", new StatusFlags(params.get(3), params.get(4)));
            instructions.put("centerFront", new StatusFlags(params.get(5), params.get(6)));
            instructions.put("centerRear", new StatusFlags(params.get(7), params.get(8)));
            instructions.put("rightFront", new StatusFlags(params.get(9), params.get(10)));
            instructions.put("rightRear", new StatusFlags(params.get(11), params.get(12)));
        }catch(Exception ex){
            return config;
        }

        // Only reached when all thirteen bytes were read.
        config = new ZoneMap(configI, instructions);
        return config;
    }

    /**
     * Reads a byte at 0 to 2 and two 16-bit values at 2 to 6 and 10 to 14; characters 6 to 10 are
     * skipped. Empty input gives three zeros, and a short value gives 0 for each part that does
     * not fit, through parseHex.
     */
    private static StatusDecoder decodeTimeRange(String hex){
        int x = 0;
        int y = 0;
        int z = 0;

        if(!hex.isEmpty()){
            x = parseHex(hex, 0, 2);
            y = parseHex(hex, 2, 6);
            z = parseHex(hex, 10, 14);
        }

        return new TripleValue(x, y, z);
    }

    /**
     * First byte through parseHex, with -1 only for an empty string.
     */
    private static StatusDecoder decodeLevelTwo(String hex){
        int level = -1;

        if(!hex.isEmpty())
            level = parseHex(hex, 0, 2);
        return new OvenModeSetting(level);
    }

    /**
     * Reads the first two bytes as one unsigned number from 0 to 65535; empty, short or bad input
     * gives 0.
     */
    private static StatusDecoder decodeU16(String hex){
        int u = 0;

        if(!hex.isEmpty()){
            try{
                u = Integer.parseInt(hex.substring(0, 4), 16);
            }catch(Exception ex){}
        }
        return new ElementSetting(u);
    }

    /**
     * Same two-byte read through parseHex, so empty, short or bad input gives 0.
     */
    private static StatusDecoder decodeU16Short(String hex){
        return new ProbeSetting(parseHex(hex, 0, 4));
    }

    /**
     * Reads two bytes as one number; empty, short or bad input gives 0.
     */
    private static StatusDecoder decodeU16Level(String hex){
        int u = 0;

        if(!hex.isEmpty()){
            try{
                u = Integer.parseInt(hex.substring(0, 4), 16);
            }catch(Exception ex){}
        }

        return new UnitSetting(u);
    }

    /**
     * Reads two bytes as one number; empty, short or bad input gives 0.
     */
    private static StatusDecoder decodeU16Time(String hex){
        int u = 0;

        if(!hex.isEmpty()){
            try{
                u = Integer.parseInt(hex.substring(0, 4), 16);
            }catch(Exception ex){}
        }
        return new HoldSetting(u);
    }

    private static StatusDecoder decodeByteValue(String hex){
        byte b = 0;

        if(!hex.isEmpty()){
            try{
                // The masked value is narrowed to a signed byte, so "7f" gives 127, "80" gives
                // -128 and "ff" gives -1.
                b = (byte) (Integer.parseInt(hex.substring(0, 2), 16) & 0xFF);
            }catch(Exception ex){}
        }
        return new RackSetting(b);
    }

    /**
     * True only for the exact text "01".
     */
    private static StatusDecoder decodeBoolSetting(String hex){
        return new ButtonState(isOn(hex));
    }

    private static StatusDecoder decodeU16Setting(String hex){
        int u = 0;

        // Only the exact lower-case text "ffff" is turned into 0 here; "FFFF" parses to 65535, and
        // "ffff00" is read as 65535 too.
        if(!hex.isEmpty() && !hex.equals("ffff")){
            try{
                u = Integer.parseInt(hex.substring(0, 4), 16);
            }catch(Exception ex){}
        }
        return new ShelfSetting(u);
    }

    private static StatusDecoder decodeU16Reading(String hex){
        // 350 is kept for an empty value and also when the parse fails or the value is shorter
        // than four characters.
        int u = 350;
        if(!hex.isEmpty()){
            try{
                u = Integer.parseInt(hex.substring(0, 4), 16);
            }catch(Exception ex){}
        }

        return new ConvectionSetting(u);
    }

    /**
     * True only for the exact text "01".
     */
    private static StatusDecoder decodeBoolState(String hex){
        return new LockState(isOn(hex));
    }

    /**
     * Maps each byte index to its value, so "0a14" gives {0: 10, 1: 20}. An empty string gives an
     * empty map.
     */
    private static StatusDecoder decodeByteMap(String hex){
        HashMap<Integer, Integer> o = new HashMap<>();

        try{
            // length / 2 drops a trailing odd character, so "0a1" gives {0: 10}.
            for(int x = 0; x < (hex.length() / 2); x++){
                o.put(x, Integer.parseInt(hex.substring(x * 2, (x * 2) + 2), 16));
            }
        }catch(Exception ex){ o.clear(); }
        // A non-hex pair anywhere clears every entry already added, so the map is either complete
        // or empty.
        return new com.ge.cafe.appliance2.OvenFunctionList(o);
    }

    /**
     * First byte through parseHex, so empty or bad input gives 0.
     */
    private static StatusDecoder decodeSmall(String hex){
        return new OvenDrawerSetting(parseHex(hex, 0, 2));
    }

    /**
     * First byte through parseHex, with -1 only for an empty string.
     */
    private static StatusDecoder decodeChannel(String hex){
        int value = -1;

        if(!hex.isEmpty())
            value = parseHex(hex, 0, 2);

        return new com.ge.cafe.mode.FanSpeed(value);
    }

    /**
     * First byte through parseHex; empty or bad input gives 0.
     */
    private static StatusDecoder decodeSensorLevel(String hex){
        int value = 0;

        if(!hex.isEmpty())
            value = parseHex(hex, 0, 2);

        return new com.ge.cafe.mode.OptionFlags(value);
    }

    /**
     * First byte through parseHex, with -1 only for an empty string.
     */
    private static StatusDecoder decodeSensorState(String hex){
        int value = -1;

        if(!hex.isEmpty())
            value = parseHex(hex, 0, 2);

        return new com.ge.cafe.mode.BrightnessLevel(value);
    }

    /**
     * First byte through parseHex; empty or bad input gives 0.
     */
    private static StatusDecoder decodeSensorCount(String hex){
        int value = 0;

        if(!hex.isEmpty())
            value = parseHex(hex, 0, 2);

        return new com.ge.cafe.mode.PermissionFlags(value);
    }

    /**
     * The string is passed on unparsed.
     */
    private static StatusDecoder decodeSensorText(String hex){
        return new com.ge.cafe.mode.ToggleValue(hex);
    }

    /**
     * The string is passed on unparsed.
     */
    private static StatusDecoder decodeRawText(String hex){
        return new ProgramCodeSetting(hex);
    }

    /**
     * First byte through parseHex; empty or bad input gives 0.
     */
    private static StatusDecoder decodeSensorIndex(String hex){
        int value = 0;

        if(!hex.isEmpty())
            value = parseHex(hex, 0, 2);

        return new com.ge.cafe.mode.ModeCode(value);
    }

    /**
     * The string is passed on unparsed.
     */
    private static StatusDecoder decodeSensorString(String hex){
        return new com.ge.cafe.mode.DeviceFlags(hex);
    }

}
