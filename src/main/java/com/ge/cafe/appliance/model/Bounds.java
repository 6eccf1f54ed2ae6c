/*
 * Holds four public, mutable int coordinates, which the constructor assigns in left, top, right,
 * bottom order.
 */
package com.ge.cafe.appliance.model;

import com.ge.cafe.appliance.StatusDecoder;

public class Bounds extends StatusDecoder {
    public int left, top, right, bottom;

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
