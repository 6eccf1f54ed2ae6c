/*
 * Typed string setting that only forwards its value to StringValue.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StringValue;

public class CodeSetting extends StringValue {
    public CodeSetting(String value) {
        super(value);
    }
}
