/*
 * Pairs each raw AAC bit-rate value with a display label. getAACBitRate checks its argument
 * against each constant's value in turn and returns UNKNOWN when none matches.
 */
package com.lorvevel.libmmi158x.constant;

public enum AACBitRate {
    AACBitRate_384kpbs(0x00060000, "384 kpbs"),
    AACBitRate_320kpbs(0x00050000, "320 kpbs"),
    AACBitRate_256kpbs(0x00040000, "256 kpbs"),
    AACBitRate_228kpbs(0x00039000, "228 kpbs"),
    AACBitRate_192kpbs(0x00030000, "192 kpbs"),
    UNKNOWN(0, "UNKNOWN");
    private int mValue;
    private String mName;
    AACBitRate(int value, String name){
        mValue = value;
        mName = name;
    }
    /**
     * Takes a long so an unsigned 32-bit value built from a packet passes without narrowing; 0 and
     * any unlisted value both give UNKNOWN.
     */
    public static AACBitRate getAACBitRate(long value){
        if(value == AACBitRate_384kpbs.getValue())
            return AACBitRate_384kpbs;
        else if(value == AACBitRate_320kpbs.getValue())
            return AACBitRate_320kpbs;
        else if(value == AACBitRate_256kpbs.getValue())
            return AACBitRate_256kpbs;
        else if(value == AACBitRate_228kpbs.getValue())
            return AACBitRate_228kpbs;
        else if(value == AACBitRate_192kpbs.getValue())
            return AACBitRate_192kpbs;
        else
            return UNKNOWN;
    }
    public int getValue(){
        return mValue;
    }
    public String getName(){
        return mName;
    }
}
