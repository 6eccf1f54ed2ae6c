/*
 * Integer probe temperature with a static unsetValue of -1 for callers to compare against.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class ProbeTempSetting extends IntValue {
    public static int unsetValue = -1;
    public ProbeTempSetting(int value) {
        super(value);
    }

}
