/*
 * Holds a mode result: decode stores the mapped text in mode and NOT_APPLICABLE in label.
 */
package com.ge.cafe.appliance.status;

public class ModeStatus extends ApplianceStatus {
    public String label, mode;

    public ModeStatus(String mode, String label) {
        this.mode = mode;
        this.label = label;
    }
}
