/*
 * Holds a rinse-agent result: decode stores the mapped text in rinse and NOT_APPLICABLE in label.
 */
package com.ge.cafe.appliance.status;

public class RinseAgentStatus extends ApplianceStatus {
    public String label, rinse;

    public RinseAgentStatus(String rinse, String label) {
        this.rinse = rinse;
        this.label = label;
    }
}
