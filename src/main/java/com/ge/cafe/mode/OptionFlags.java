/*
 * Splits an appliance status integer into three boolean options taken from its low three bits.
 */
package com.ge.cafe.mode;

import com.ge.cafe.appliance.IntValue;
import com.ge.cafe.appliance.StatusDecoder;

public class OptionFlags extends IntValue {
    public final boolean optionOne;
    public final boolean optionTwo;
    public final boolean optionThree;

    public OptionFlags(
            int value) {
        super(value);

        // With 5 (binary 101), optionOne and optionThree are true; bits above the third are
        // ignored.
        optionOne = (value & 1) > 0;
        optionTwo = (value & 2) > 0;
        optionThree = (value & 4) > 0;
    }

    public static OptionFlags forAppliance(
            String applianceId) {
        return (OptionFlags) StatusDecoder.decode(applianceId, "0x5b03");
    }
}
