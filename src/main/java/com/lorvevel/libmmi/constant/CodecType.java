/*
 * Turns a one-byte codec code into a named constant with a display label.
 */
package com.lorvevel.libmmi.constant;

public enum CodecType {
    SBC((byte) 0x00, "SBC"),
    AAC((byte) 0x02, "AAC"),
    VENDOR(0xFF, "Vendor"),
    ;

    private CodecType(int value, String name) {
        this.mValue = value;
        this.mName = name;
    }

    /**
     * There is no unknown entry, so every byte other than 0x00 and 0x02 maps to VENDOR.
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

    private int mValue;
    private String mName;
}
