/*
 * Carries one pressed flag as a StatusDecoder result, copied from the constructor.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

public class ButtonState extends StatusDecoder{
    public boolean pressed;

    public ButtonState(boolean pressed) {
        this.pressed = pressed;
    }
}
