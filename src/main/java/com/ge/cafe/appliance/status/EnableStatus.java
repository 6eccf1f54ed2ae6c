/*
 * Carries three display labels, one for each of the first three characters that parseEnableFlags
 * decodes.
 */
package com.ge.cafe.appliance.status;

public class EnableStatus extends ApplianceStatus {
    public String firstFlag, middleFlag, lastFlag;

    /**
     * The constructor's first, middle and last parameters match character positions 0, 1 and 2 of
     * the parsed data.
     */
    public EnableStatus(String firstFlag, String middleFlag,
                       String lastFlag) {
        this.firstFlag = firstFlag;
        this.lastFlag = lastFlag;
        this.middleFlag = middleFlag;
    }
}
