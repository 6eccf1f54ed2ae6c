package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class ClosedLoopMode extends IntValue {
    public ClosedLoopMode(int value) {
        super(value);
    }

    public static String decodeTimer(String hex) {
        String timerFlag;
        ClosedLoopMode data = (ClosedLoopMode) ClosedLoopMode.decode(hex, "0x5770");
        // 2 and 3 share one result. -1 and every unlisted value, 0 included, map to two different
        // not-supported flags.
        switch (data.value) {
            case 1:
                timerFlag = "OldPrecisionCooking";
                break;
            case 2:
            case 3:
                timerFlag = "NewClosedLoopCooktop";
                break;
            case -1:
                timerFlag = "ModeNotSupportedClosedLoopCooktop";
                break;
            default:
                timerFlag = "ModeNotSupportedAll";
                break;
        }
        return timerFlag;
    }

}
