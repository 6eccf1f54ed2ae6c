/*
 * Holds two public mutable ints, first and second, set by the constructor.
 */
package com.ge.cafe.status.time;

import com.ge.cafe.appliance.StatusDecoder;

public class IntPair extends StatusDecoder {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
