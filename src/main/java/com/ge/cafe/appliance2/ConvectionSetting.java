/*
 * Typed integer setting that only passes its value to IntValue.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class ConvectionSetting extends IntValue{
    public ConvectionSetting(int value) {
        super(value);
    }
}
