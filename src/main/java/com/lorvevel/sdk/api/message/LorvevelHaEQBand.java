/*
 * Holds one EQ band as a frequency and gain pair of doubles with no setters. Gson keys the pair by
 * field name unless a naming policy says otherwise.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelHaEQBand {

    private double freq;
    private double gain;

    public LorvevelHaEQBand(double freq, double gain) {
        this.freq = freq;
        this.gain = gain;
    }

    public final double getFreq() {
        return freq;
    }

    public final double getGain() {
        return gain;
    }
}
