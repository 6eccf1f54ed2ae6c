/*
 * Passes its integer unchanged to IntValue and adds nothing of its own.
 */
package com.ge.cafe.status.time;

import com.ge.cafe.appliance.IntValue;

public class IntSetting extends IntValue {
    public IntSetting(
            int value) {
        super(value);
    }
}
