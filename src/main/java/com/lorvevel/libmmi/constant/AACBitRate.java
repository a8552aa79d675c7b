/*
 * Turns raw AAC bit-rate codes from device packets into named constants, each holding its code and
 * a display label for reports.
 */
package com.lorvevel.libmmi.constant;

public enum AACBitRate {
    AACBitRate_384kpbs(0x60000, "384 kpbs"),
    AACBitRate_320kpbs(0x50000, "320 kpbs"),
    AACBitRate_256kpbs(0x40000, "256 kpbs"),
    AACBitRate_228kpbs(0x39000, "228 kpbs"),
    AACBitRate_192kpbs(0x30000, "192 kpbs"),
    UNKNOWN(0x0, "UNKNOWN"),
    ;

    private AACBitRate(int value, String name) {
        this.mValue = value;
        this.mName = name;
    }

    /**
     * Compares the value exactly against the five known codes, so any other value maps to UNKNOWN,
     * including 0 and anything above 32 bits. It takes a long so that an unsigned 32-bit value
     * parsed from a packet can be passed in unchanged.
     */
    public static AACBitRate getAACBitRate(long value) {
        if (value == 0x60000L) {
            return AACBitRate_384kpbs;
        } else if (value == 0x50000L) {
            return AACBitRate_320kpbs;
        } else if (value == 0x40000L) {
            return AACBitRate_256kpbs;
        } else if (value == 0x39000L) {
            return AACBitRate_228kpbs;
        } else if (value == 0x30000L) {
            return AACBitRate_192kpbs;
        } else {
            return UNKNOWN;
        }
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    private int mValue;
    private String mName;
}
