/*
 * A StringValue subtype that adds no state and only forwards its value.
 */
package com.ge.cafe.appliance.model;

import com.ge.cafe.appliance.StringValue;

public class LabelValue extends StringValue {
    public LabelValue(String value) {
        super(value);
    }
}
