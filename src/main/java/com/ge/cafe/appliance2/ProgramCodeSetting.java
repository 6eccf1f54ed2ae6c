/*
 * Splits a hex string of at least 46 characters into a 40-character program name, a 4-character
 * duration code and a 2-character sequence code.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

public class ProgramCodeSetting extends StatusDecoder {
    public String programName = "";
    public String durationCode = "";
    public String sequenceCode = "";

    public ProgramCodeSetting(String hex) {
        // Shorter input keeps all three fields as empty strings, and characters beyond 46 are
        // ignored.
        if (hex.length() >= 46) {
            try {
                programName = hex.substring(0, 40);
                durationCode = hex.substring(40, 44);
                sequenceCode = hex.substring(44, 46);
            } catch (Exception e) {
                programName = "";
                durationCode = "";
                sequenceCode = "";
            }
        }
    }

    /**
     * Casts decode's result for a fixed key, so that result must be a ProgramCodeSetting.
     */
    public static ProgramCodeSetting forAppliance(String applianceId) {
        return (ProgramCodeSetting) StatusDecoder.decode(applianceId, "0x5300");
    }
}
