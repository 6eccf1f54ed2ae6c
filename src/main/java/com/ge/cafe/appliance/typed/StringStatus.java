/*
 * A StringValue subtype that adds no state and only forwards its value.
 */
package com.ge.cafe.appliance.typed;

import com.ge.cafe.appliance.StringValue;

public class StringStatus extends StringValue {

    public StringStatus(String value) {
        super(value);
    }
}
