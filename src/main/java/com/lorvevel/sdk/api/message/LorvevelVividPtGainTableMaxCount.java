/*
 * Immutable pair of per-mode entry limits, set once by the constructor or by Gson and read through
 * final getters.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

/**
 * How many vivid passthrough gain table entries modes 1 and 2 hold at most.
 */
public class LorvevelVividPtGainTableMaxCount {

    /**
     * Plain int counts whose JSON keys are fixed by SerializedName.
     */
    @SerializedName("mode1MaxCount")
    private int mode1MaxCount;
    @SerializedName("mode2MaxCount")
    private int mode2MaxCount;

    public LorvevelVividPtGainTableMaxCount(int mode1MaxCount, int mode2MaxCount) {
        this.mode1MaxCount = mode1MaxCount;
        this.mode2MaxCount = mode2MaxCount;
    }

    public final int getMode1MaxCount() {
        return mode1MaxCount;
    }

    public final int getMode2MaxCount() {
        return mode2MaxCount;
    }
}
