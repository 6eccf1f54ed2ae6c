/*
 * Holds one public, mutable int as a StatusDecoder subtype.
 */
package com.ge.cafe.appliance;

public class IntValue extends StatusDecoder {

    public int value;

    public IntValue(int value) {
        this.value = value;
    }
}
