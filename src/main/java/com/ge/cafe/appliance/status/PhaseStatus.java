/*
 * Holds a phase result: decode stores the mapped text in phase and NOT_APPLICABLE in label.
 */
package com.ge.cafe.appliance.status;

public class PhaseStatus extends ApplianceStatus {
    public String phase, label;

    public PhaseStatus(String phase, String label) {
        this.phase = phase;
        this.label = label;
    }
}
