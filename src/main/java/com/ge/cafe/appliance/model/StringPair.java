/*
 * Holds two public, mutable strings, first and second, as one StatusDecoder value.
 */
package com.ge.cafe.appliance.model;

import com.ge.cafe.appliance.StatusDecoder;

public class StringPair extends StatusDecoder {

    public String first, second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

}
