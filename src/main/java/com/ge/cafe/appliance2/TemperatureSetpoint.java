/*
 * Parses a hex setpoint into a temperature from its first four characters plus three two-character
 * fields. It also encodes a temperature back into a fixed hex payload.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;
import com.ge.commonframework.systemUtility.UnitConverter;

public class TemperatureSetpoint extends StatusDecoder {
    public int temperature = 0;
    public String primary = "00";
    public String secondary = "64";
    public String tertiary = "00";

    public TemperatureSetpoint(String hex) {
        // Empty input keeps every default. A short string keeps the fields assigned before the
        // failing substring and leaves the rest at their defaults.
        if (!hex.isEmpty()) {
            try {
                this.temperature = parseHex(hex, 0, 4);
                this.primary = hex.substring(4, 6);
                this.secondary = hex.substring(6, 8);
                this.tertiary = hex.substring(8, 10);
            } catch (Exception e) {}
        }
    }

    public static TemperatureSetpoint parse(String hex, String id) {
        return (TemperatureSetpoint) decode(hex, id);
    }

    public static String encode(int temperature) {
        // Passes the hex form of the temperature through padLeft with width 4, then appends a
        // fixed suffix that parsing reads back as primary 01, secondary 64 and tertiary 00.
        // Example: 350 becomes 15e before padding.
        return UnitConverter.padLeft(Integer.toHexString(temperature), 4, null) + "016400FFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
    }
}
