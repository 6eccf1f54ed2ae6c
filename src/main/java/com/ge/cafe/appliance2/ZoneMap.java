/*
 * Keeps a map from zone names to their StatusFlags, plus a mask defaulting to 0xFF, and answers
 * bit queries across all zones.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

import java.util.HashMap;

public class ZoneMap extends StatusDecoder {

    public int zoneMask = 0xFF;

    public HashMap<String, StatusFlags> zones = new HashMap<String, StatusFlags>();

    public ZoneMap() {}

    public ZoneMap(int zoneMask, HashMap<String, StatusFlags> zones) {
        this.zoneMask = zoneMask;
        this.zones = zones;
    }

    /**
     * False for an empty map, and true as soon as any zone has bit0 set.
     */
    public boolean anyBit0Set() {
        for (String key : zones.keySet()) {
            if (zones.get(key).bit0) {
                return true;
            }
        }
        return false;
    }

    public boolean anyBit4Set() {
        for (String key : zones.keySet()) {
            if (zones.get(key).bit4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns bit3 of the first zone found with bit4 set. HashMap iteration order is unspecified,
     * so with several such zones the answer depends on key hashing. Returns false when no zone has
     * bit4.
     */
    public boolean bit3OfFirstBit4() {
        for (String key : zones.keySet()) {
            StatusFlags zone = zones.get(key);
            if (zone.bit4) {
                return zone.bit3;
            }
        }
        return false;
    }

}
