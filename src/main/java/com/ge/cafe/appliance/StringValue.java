/*
 * Holds one public, mutable String as a StatusDecoder subtype.
 */
package com.ge.cafe.appliance;

public class StringValue extends StatusDecoder {

    public String value;

    public StringValue(String value) {
        this.value = value;
    }
}
