/*
 * Carries the boolean produced by parseFlag and exposes it publicly through isEnabled.
 */
package com.ge.cafe.appliance.status;

public class FlagStatus extends ApplianceStatus {
    boolean enabled = false;

    public FlagStatus(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {return enabled;}
}
