/*
 * Splits an integer into two flags, where bit 0 sets enabled and bit 1 sets ready, so 3 sets both.
 */
package com.ge.cafe.status.time;

import com.ge.cafe.appliance.IntValue;

public class BitFlags extends IntValue {

    public boolean enabled = false;

    public boolean ready = false;

    public BitFlags(
            int value) {
        super(value);

        enabled = (value & 1) > 0;
        ready = (value & 2) > 0;
    }
}
