/*
 * Typed integer setting that only passes its value to IntValue.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.IntValue;

public class ProbeSetting extends IntValue {
    public ProbeSetting(int value) {
        super(value);
    }
}
