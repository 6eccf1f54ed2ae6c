/*
 * An IntValue subtype that adds no state and only forwards its value.
 */
package com.ge.cafe.appliance.model;

import com.ge.cafe.appliance.IntValue;

public class ModeValue extends IntValue {

    public ModeValue(int value) {
        super(value);
    }
}
