/*
 * Holds three integers supplied by the caller as a StatusDecoder result. The constructor copies
 * them in order without decoding.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

public class TripleValue extends StatusDecoder {
    public int firstValue;
    public int secondValue;
    public int thirdValue;

    public TripleValue(int firstValue, int secondValue, int thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }
}
