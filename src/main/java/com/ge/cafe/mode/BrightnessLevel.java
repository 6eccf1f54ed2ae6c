/*
 * Wraps an integer brightness value that StatusDecoder decodes from appliance status, and turns a
 * brightness number into a display label.
 */
package com.ge.cafe.mode;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.IntValue;
import com.ge.cafe.appliance.StatusDecoder;

public class BrightnessLevel extends IntValue {
    public BrightnessLevel(
            int value) {
        super(value);
    }

    /**
     * Labels the argument, not the stored value: 0 gives off, 1 gives dim, 2 gives high, and any
     * other number gives the dash string.
     */
    public String getLabel(
            int Brightness) {
        int strId = R.string.dash;
        if (Brightness == 0) {
            strId = R.string.off;
        } else if (Brightness == 1) {
            strId = R.string.dim;
        } else if (Brightness == 2) {
            strId = R.string.high;
        }
        return CafeApplication.getInstance().getResources().getString(strId);
    }

    /**
     * A ClassCastException is thrown if decode returns some other type for key "0x5b02".
     */
    public static BrightnessLevel forAppliance(
            String applianceId) {
        return (BrightnessLevel) StatusDecoder.decode(applianceId, "0x5b02");
    }
}
