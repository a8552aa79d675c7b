/*
 * Enumerates EQ band filter shapes with codes 0x00 to 0x04, each equal to the constant's ordinal,
 * and a description repeating the constant's name.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelEQBandType {
    HIGH_PASS(0x00, "HIGH_PASS"),
    LOW_PASS(0x01, "LOW_PASS"),
    BAND_PASS(0x02, "BAND_PASS"),
    LOW_SHELF(0x03, "LOW_SHELF"),
    HIGH_SHELF(0x04, "HIGH_SHELF");

    private int mValue;
    private String mDescription;

    LorvevelEQBandType(int value, String description) {
        this.mValue = value;
        this.mDescription = description;
    }

    public int getValue() {
        return mValue;
    }

    public String getDescription() {
        return mDescription;
    }
}
