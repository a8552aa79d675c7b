/*
 * Pairs a frequency with a level, both doubles set once by the constructor and read through
 * getters. The @SerializedName keys freq and level name the JSON fields.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelAudiogramPoint {
    public LorvevelAudiogramPoint(double freq, double level) {
        this.freq = freq;
        this.level = level;
    }

    public final double getFreq() {
        return freq;
    }

    public final double getLevel() {
        return level;
    }


    /**
     * Frequency
     *
     */
    @SerializedName("freq")
    private  double freq;
    /**
     * Level
     *
     */
    @SerializedName("level")
    private  double level;
}
