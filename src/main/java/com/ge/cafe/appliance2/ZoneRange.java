/*
 * Holds a minimum and a maximum integer as a StatusDecoder result. The constructor does not check
 * their order.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

public class ZoneRange extends StatusDecoder{
    public int minValue;
    public int maxValue;

    public ZoneRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
