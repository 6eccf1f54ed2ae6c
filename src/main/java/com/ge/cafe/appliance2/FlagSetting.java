/*
 * Integer setting read as a flag, where isSet is true only for 1.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class FlagSetting extends IntValue {
    public FlagSetting(int value) {
        super(value);
    }

    public boolean isSet() {
        return this.value == 1;
    }
}
