/*
 * Groups two booleans and three strings about one flag into a mutable StatusDecoder record.
 */
package com.ge.cafe.appliance.model;

import com.ge.cafe.appliance.StatusDecoder;

public class FlagInfo extends StatusDecoder {
    public String label;
    public String code;
    public boolean enabled;
    public boolean locked;
    public String note;

    /**
     * The arguments put the booleans first (enabled, locked), then label, code and note, which
     * differs from the field order.
     */
    public FlagInfo(boolean enabled, boolean locked, String label, String code, String note) {
        this.label = label;
        this.code = code;
        this.enabled = enabled;
        this.locked = locked;
        this.note = note;
    }
}
