/*
 * Pairs a state code with a level. isOn treats only state 1 as on, while getLevel returns the
 * level unchanged.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

public class ModeState extends StatusDecoder {
    public int state;
    public int level;

    public ModeState(int state, int level) {
        this.state = state;
        this.level = level;
    }

    public boolean isOn() {
        return (state == 1);
    }

    public int getLevel() {
        return level;
    }
}
