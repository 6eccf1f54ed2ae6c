/*
 * Holds a single boolean in enabled, copied from the constructor argument.
 */
package com.ge.cafe.status.time;

import com.ge.cafe.appliance.StatusDecoder;

public class BoolWrapper extends StatusDecoder {
    public boolean enabled;

    public BoolWrapper(boolean pinned) {
        this.enabled = pinned;
    }
}
