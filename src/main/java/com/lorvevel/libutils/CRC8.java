/*
 * Keeps a running value across update calls, so data can be fed in pieces. getValue returns the
 * current value without resetting it.
 */
package com.lorvevel.libutils;

/** CRC-8 (polynomial 0x07) over the bytes given to update, starting from the seed. */
public class CRC8 {
    private int mValue;

    public CRC8(byte seed) {
        mValue = seed & 0xFF;
    }

    public void update(byte[] data) {
        for (byte b : data) {
            mValue ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                // Shifts MSB first and masks to 8 bits at each step, so mValue stays in 0 to 255.
                // With seed 0, update({0x01}) shifts the bit up to 0x80 after seven steps, and the
                // eighth step gives 0x07.
                mValue = (mValue & 0x80) != 0 ? ((mValue << 1) ^ 0x07) & 0xFF : (mValue << 1) & 0xFF;
            }
        }
    }

    public long getValue() {
        return mValue;
    }
}
