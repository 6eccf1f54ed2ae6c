/*
 * Integer level whose isPositive is true for any value above zero.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class LevelSetting extends IntValue {
    public LevelSetting(int value) {
        super(value);
    }

    public boolean isPositive() {
        return value > 0;
    }
}
