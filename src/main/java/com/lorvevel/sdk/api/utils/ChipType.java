/*
 * Enumerates chip models, each pairing a numeric code with a display name equal to the constant's
 * name; UNKNOWN takes -1, below every other code.
 */
package com.lorvevel.sdk.api.utils;

public enum ChipType {
    UNKNOWN (-1, "Unknown"),
    AB155x (0x00, "AB155x"),
    AB1562 (0x01, "AB1562"),
    AB1568 (0x02, "AB1568"),
    AB158x (0x03, "AB158x"),
    AB157x (0x04, "AB157x"),
    AB1562E (0x0b, "AB1562E"),
    AB1565_DUAL (0x15, "AB1565_DUAL"),
    AB1568_DUAL (0x16, "AB1568_DUAL"),
    AB1568_V3 (0x17, "AB1568_V3"),
    AB1565_DUAL_V3 (0x18, "AB1565_DUAL_V3"),
    AB1568_DUAL_V3 (0x19, "AB1568_DUAL_V3"),
    AB158x_DUAL (0x1f, "AB158x_DUAL"),
    AB157x_DUAL (0x29, "AB157x_DUAL"),
    AB159x (0x2a, "AB159x");

    /**
     * Codes are sparse (0x00 to 0x04, 0x0b, 0x15 to 0x19, 0x1f, 0x29, 0x2a), so a constant's
     * ordinal cannot stand in for its code.
     */
    private int mValue;
    private String mName;

    ChipType(int value, String name) {
        this.mValue = value;
        this.mName = name;
    }


    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

}
