/*
 * Splits an appliance status integer into five boolean flags and also keeps them in an array in a
 * fixed order.
 */
package com.ge.cafe.mode;

import com.ge.cafe.appliance.IntValue;
import com.ge.cafe.appliance.StatusDecoder;

import java.util.Arrays;

public class PermissionFlags extends IntValue {
    public final boolean read;
    public final boolean write;
    public final boolean execute;
    public final boolean hidden;
    public final boolean archive;

    private final boolean[] flagArray;

    public PermissionFlags(
            int value) {
        super(value);
        // Reads the value field that super(value) has just set; 18 (binary 10010) gives write and
        // archive.
        read = (this.value & 1) > 0;
        write = (this.value & 2) > 0;
        execute = (this.value & 4) > 0;
        hidden = (this.value & 8) > 0;
        archive = (this.value & 16) > 0;

        // The order read, write, execute, hidden, archive matches bits 0 to 4 and is the order
        // toArray returns.
        flagArray = new boolean[]{read, write, execute, hidden, archive};
    }

    /**
     * Returns a copy, so a caller that changes the result does not change this object's flags.
     */
    public boolean[] toArray() {
        return Arrays.copyOf(flagArray, flagArray.length);
    }

    public static PermissionFlags forAppliance(
            String applianceId) {
        return (PermissionFlags) StatusDecoder.decode(applianceId, "0x5b01");
    }
}
