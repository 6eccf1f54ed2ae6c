/*
 * Wraps an integer mode value and maps an appliance's decoded value to a cooktop support category
 * string.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class ClosedLoopMode extends IntValue {
    public ClosedLoopMode(int value) {
        super(value);
    }

    /**
     * Decodes the value stored under a fixed key and casts it, so decode must yield a
     * ClosedLoopMode for that key. Values 2 and 3 share one category, and 0 or any value outside
     * -1..3 falls to the default.
     */
    public static String forAppliance(String applianceId) {
        String supportFlag;
        ClosedLoopMode data = (ClosedLoopMode) ClosedLoopMode.decode(applianceId, "0x5770");
        switch (data.value) {
            case 1:
                supportFlag = "OldPrecisionCooking";
                break;
            case 2:
            case 3:
                supportFlag = "NewClosedLoopCooktop";
                break;
            case -1:
                supportFlag = "ModeNotSupportedClosedLoopCooktop";
                break;
            default:
                supportFlag = "ModeNotSupportedAll";
                break;
        }
        return supportFlag;
    }

}
