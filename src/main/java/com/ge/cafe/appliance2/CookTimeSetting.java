/*
 * Typed integer setting that only passes its value to IntValue.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class CookTimeSetting extends IntValue {
    public CookTimeSetting(int value) {
        super(value);
    }
}
