/*
 * Holds a pure tone setting for each side: an on/off switch, an int frequency and an int dBFS
 * value, under JSON keys prefixed with left or right. All six values are fixed by the constructor
 * and read through getters, with no setters.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaPuretoneSetting {

    @SerializedName("leftOnOff")
    private boolean leftOnOff;
    @SerializedName("leftFreq")
    private int leftFreq;
    @SerializedName("leftdBFS")
    private int leftdBFS;
    @SerializedName("rightOnOff")
    private boolean rightOnOff;
    @SerializedName("rightFreq")
    private int rightFreq;
    @SerializedName("rightdBFS")
    private int rightdBFS;

    /**
     * Arguments run left switch, frequency and dBFS, then the same three for the right. Frequency
     * and dBFS are both int, so a swap still compiles, and neither is range checked.
     */
    public LorvevelHaPuretoneSetting(boolean leftOnOff, int leftFreq, int leftdBFS, boolean rightOnOff, int rightFreq, int rightdBFS) {
        this.leftOnOff = leftOnOff;
        this.leftFreq = leftFreq;
        this.leftdBFS = leftdBFS;
        this.rightOnOff = rightOnOff;
        this.rightFreq = rightFreq;
        this.rightdBFS = rightdBFS;
    }

    public final boolean getLeftOnOff() {
        return leftOnOff;
    }

    public final int getLeftFreq() {
        return leftFreq;
    }

    public final int getLeftdbFS() {
        return leftdBFS;
    }

    public final boolean getRightOnOff() {
        return rightOnOff;
    }

    public final int getRightFreq() {
        return rightFreq;
    }

    public final int getRightdBFS() {
        return rightdBFS;
    }
}
