/*
 * Holds six independent boolean flags supplied by the caller as a StatusDecoder result. The
 * constructor copies them in argument order and does no decoding of its own.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

public class BurnerFlags extends StatusDecoder{
    public boolean flag1;
    public boolean flag2;
    public boolean flag3;
    public boolean flag4;
    public boolean flag5;
    public boolean flag6;

    public BurnerFlags(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.flag5 = flag5;
        this.flag6 = flag6;
    }


}
