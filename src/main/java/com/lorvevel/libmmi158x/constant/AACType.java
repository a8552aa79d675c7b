/*
 * Maps a one-byte AAC type code to a named constant: 0x00 and 0x01 each have their own constant,
 * and every other code, including 0xFF, falls through the default branch to UNKNOWN.
 */
package com.lorvevel.libmmi158x.constant;

public enum AACType {
    BT_SNK_SRV_A2DP_MPEG_2_AND_4_LC(0x00, "A2DP_MPEG_2_AND_4_LC"),
    BT_SNK_SRV_A2DP_MPEG_2_LC(0x01, "A2DP_MPEG_2_LC"),
    UNKNOWN(0xFF, "UNKNOWN");
    private int mValue;
    private String mName;
    AACType(int value, String name){
        mValue = value;
        mName = name;
    }
    public static AACType getAACType(short value){
        switch (value)
        {
            case 0x00:
                return BT_SNK_SRV_A2DP_MPEG_2_AND_4_LC;
            case 0x01:
                return BT_SNK_SRV_A2DP_MPEG_2_LC;

            default:
                return UNKNOWN;
        }
    }
    public int getValue(){
        return mValue;
    }
    public String getName(){
        return mName;
    }
}
