/*
 * Holds a width and a height as public mutable ints, set by the constructor.
 */
package com.ge.cafe.status.time;

import com.ge.cafe.appliance.StatusDecoder;

public class Dimensions extends StatusDecoder {
    public int width;
    public int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
