/*
 * Turns a decimal status string into an on/off flag and records whether any value was present.
 */
package com.ge.cafe.mode;

import com.ge.cafe.appliance.StatusDecoder;

public class ToggleValue extends StatusDecoder {
    public final boolean on;
    public final boolean valid;

    public ToggleValue(
            String value) {
        // Null or empty input gives valid false and on false; for other input, "1" is on, any
        // other integer is off, and non-numeric text throws NumberFormatException from the
        // constructor.
        if (value == null || value.isEmpty()) {
            on = false;
            valid = false;
        } else {
            on = Integer.parseInt(value) == 1;

            valid = true;
        }
    }

    public static ToggleValue forAppliance(
            String applianceId) {
        return (ToggleValue) StatusDecoder.decode(applianceId, "0x5b04");
    }
}
