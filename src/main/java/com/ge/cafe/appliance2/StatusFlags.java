/*
 * Unpacks bits 0–6 of one integer into seven booleans and stores a second integer with its bit 7
 * cleared.
 */
package com.ge.cafe.appliance2;

public class StatusFlags {
    private final String mask = "10000000";

    public boolean bit0;
    public boolean bit1;
    public boolean bit2;
    public boolean bit3;
    public boolean bit4;
    public boolean bit5;
    public boolean bit6;
    public int maskedValue;

    public StatusFlags(int data, int maskedValue) {
        bit0 = isBitSet(data, 0);
        bit1 = isBitSet(data, 1);
        bit2 = isBitSet(data, 2);
        bit3 = isBitSet(data, 3);
        bit4 = isBitSet(data, 4);
        bit5 = isBitSet(data, 5);
        bit6 = isBitSet(data, 6);

        // The mask parses to 128, so its complement clears only bit 7. Example: 0x85 (133) becomes
        // 5.
        this.maskedValue = maskedValue & ~Integer.parseInt(this.mask, 2);
    }

    private boolean isBitSet(int data, int bit) {
        // Shifting the isolated bit back to position 0 yields 1 exactly when that bit was set.
        return ((data & (1 << bit)) >> bit) == 1;
    }
}
