/*
 * Holds a public, mutable width and height pair as a StatusDecoder subtype.
 */
package com.ge.cafe.appliance.model;

import com.ge.cafe.appliance.StatusDecoder;

public class Dimensions extends StatusDecoder {
    public int width, height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
