/*
 * Wraps a fan speed decoded from appliance status and maps speed numbers to labels, remembering
 * whether the last labelled speed was running.
 */
package com.ge.cafe.mode;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.IntValue;
import com.ge.cafe.appliance.StatusDecoder;

public class FanSpeed extends IntValue {

    /**
     * Only getLabel changes this flag, so isOn reports the speed from the most recent getLabel
     * call and is false before any call.
     */
    private boolean on = false;

    public FanSpeed(
            int value) {
        super(value);
    }

    /**
     * 0 gives off, 1 to 4 give low, medium, high and boost and set on, and any other value gives
     * the dash string and leaves on unchanged.
     */
    public String getLabel(
            int speed) {
        int strId = R.string.dash;
        if (speed == 0) {
            strId = R.string.off;
            on = false;
        } else if (speed == 1) {
            strId = R.string.low;
            on = true;
        } else if (speed == 2) {
            strId = R.string.medium;
            on = true;
        } else if (speed == 3) {
            strId = R.string.high;
            on = true;
        } else if (speed == 4) {
            strId = R.string.boost;
            on = true;
        }
        return CafeApplication.getInstance().getResources().getString(strId);
    }

    public boolean isOn() {
        return on;
    }

    public static FanSpeed forAppliance(
            String applianceId) {
        return (FanSpeed) StatusDecoder.decode(applianceId, "0x5b00");
    }
}
