/*
 * Holds one locked flag as a StatusDecoder result set by the constructor.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

public class LockState extends StatusDecoder {
    public boolean locked;

    public LockState(boolean locked) {
        this.locked = locked;
    }
}
