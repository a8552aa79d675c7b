/*
 * Enum of audio codec kinds, each holding a numeric code and a display name; getCodecType turns a
 * raw byte into a constant.
 */
package com.lorvevel.libmmi1562.constant;

public enum CodecType {
    SBC(0x00, "SBC"),
    AAC(0x02, "AAC"),
    VENDOR(0xFF, "Vendor");

    private int mValue;
    private String mName;

    CodecType(int value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Any byte other than 0x00 or 0x02 maps to VENDOR.
     */
    public static CodecType getCodecType(byte value) {
        switch (value) {
            case 0x00:
                return SBC;
            case 0x02:
                return AAC;
            default:
                return VENDOR;
        }
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }
}
