/*
 * Integer toggle whose isEnabled is true only when the value equals 1.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class ToggleSetting extends IntValue {
    public ToggleSetting(int value) {
        super(value);
    }

    public boolean isEnabled() {
        return this.value == 1;
    }
}
