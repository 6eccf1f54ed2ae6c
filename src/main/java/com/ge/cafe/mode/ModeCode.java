/*
 * Wraps a mode value from appliance status and maps its low bits to another status key string.
 */
package com.ge.cafe.mode;

import com.ge.cafe.appliance.IntValue;
import com.ge.cafe.appliance.StatusDecoder;

public class ModeCode extends IntValue {
    /**
     * Starts empty, so getCode returns "" until a value with one of the checked bits set has been
     * seen.
     */
    private String code = "";

    public ModeCode(
            int value) {
        super(value);
    }

    // keeps the previous code when none of the checked bits is set
    public String getCode(
            int value) {
        // The lowest set bit wins: 6 (binary 110) skips bit 0, matches bit 1 and gives "0x5205".
        if ((value & 1) > 0) {
            code = "0x5105";
        } else if ((value & 2) > 0) {
            code = "0x5205";
        } else if ((value & 4) > 0) {
            code = "0x5050";
        }
        return code;
    }

    public static ModeCode forAppliance(
            String applianceId) {
        return (ModeCode) StatusDecoder.decode(applianceId, "0x500f");
    }
}
