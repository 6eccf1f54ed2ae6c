/*
 * Integer selector whose isActive reports true only when the value is exactly 1.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class ModeSelector extends IntValue{
    public ModeSelector(int value) {
        super(value);
    }

    public boolean isActive() {
        return value == 1;
    }
}
