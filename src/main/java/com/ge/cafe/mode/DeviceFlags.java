/*
 * Decodes a hex status string into four boolean flags, one for each of the low four bits of the
 * parsed value.
 */
package com.ge.cafe.mode;

import com.ge.cafe.appliance.StatusDecoder;

public class DeviceFlags extends StatusDecoder {
    public boolean enabled;
    public boolean visible;
    public boolean locked;
    public boolean pinned;

    public DeviceFlags(
            String hexString) {
        try {

            // For a parsed value of 11 (binary 1011), enabled, visible and pinned are true and
            // locked is false; if parsing throws, all four flags stay false.
            int int1 = parseHex(hexString, 0, 2);

            enabled = (int1 & 1) == 1;
            visible = (int1 & 2) == 2;
            locked = (int1 & 4) == 4;
            pinned = (int1 & 8) == 8;
        } catch (Exception ignored) {
        }
    }

    public static DeviceFlags forAppliance(
            String applianceId) {
        return (DeviceFlags) StatusDecoder.decode(applianceId, "0x5020");
    }
}
