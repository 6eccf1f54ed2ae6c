/*
 * An IntValue subtype that adds no state and only forwards its value.
 */
package com.ge.cafe.appliance.typed;

import com.ge.cafe.appliance.IntValue;

public class IntStatus extends IntValue {

    public IntStatus(int value) {
        super(value);
    }
}
