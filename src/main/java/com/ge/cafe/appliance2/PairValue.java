/*
 * Holds two integers supplied by the caller as a StatusDecoder result, with no decoding of its
 * own.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

public class PairValue extends StatusDecoder {
    public int primaryValue;
    public int secondaryValue;

    public PairValue(int primaryValue, int secondaryValue) {
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }
}
