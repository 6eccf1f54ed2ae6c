/*
 * Passes its string unchanged to StringValue and adds nothing of its own.
 */
package com.ge.cafe.status.time;

import com.ge.cafe.appliance.StringValue;

public class ToggleSetting extends StringValue  {

    public ToggleSetting(
            String value) {
        super(value);
    }
}
