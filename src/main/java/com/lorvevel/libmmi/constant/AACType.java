/*
 * Turns a one-byte AAC type code into a named constant with a display label.
 */
package com.lorvevel.libmmi.constant;

public enum AACType {
    BT_SNK_SRV_A2DP_MPEG_2_AND_4_LC(0x00, "A2DP_MPEG_2_AND_4_LC"),
    BT_SNK_SRV_A2DP_MPEG_2_LC(0x01, "A2DP_MPEG_2_LC"),
    UNKNOWN(0xFF, "UNKNOWN"),
    ;

    private AACType(int value, String name) {
        this.mValue = value;
        this.mName = name;
    }

    /**
     * Only 0 and 1 are recognised, and every other value maps to UNKNOWN. For example, the value
     * 0xFF also maps to UNKNOWN, which carries 0xFF as its own code.
     */
    public static AACType getAACType(short value) {
        switch (value) {
            case 0x00:
                return BT_SNK_SRV_A2DP_MPEG_2_AND_4_LC;
            case 0x01:
                return BT_SNK_SRV_A2DP_MPEG_2_LC;
            default:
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
