/*
 * An immutable value for one band that only hands back what the constructor got.
 * PeqUiDataStru.getRaw reads it through the getters and scales the float fields by 100. getQ is
 * the only derived value.
 */
package com.lorvevel.libpeq.model;

/**
 * One PEQ band as the UI sets it: filter type (0, 1: pass filters, 2: peaking, 3: low shelf,
 * 4: high shelf), centre frequency and bandwidth in Hz, gain in dB, and whether it is on.
 */
public class PeqBandInfo {
    private final byte mBandType;
    private final float mFreq;
    private final float mBw;
    private final float mGain;
    /**
     * Kept as the raw byte: any non-zero value counts as on.
     */
    private final byte mEnable;

    public PeqBandInfo(byte bandType, float freq, float bw, float gain, byte enable) {
        mBandType = bandType;
        mFreq = freq;
        mBw = bw;
        mGain = gain;
        mEnable = enable;
    }

    public final boolean isEnable() {
        return mEnable != 0;
    }

    public final byte getBandType() {
        return mBandType;
    }

    public final float getFreq() {
        return mFreq;
    }

    public final float getBw() {
        return mBw;
    }

    public final float getGain() {
        return mGain;
    }

    /** Q is the centre frequency over the bandwidth; 0 for a band without bandwidth. */
    public final float getQ() {
        // For example, freq 1000 Hz and bw 500 Hz give Q 2.0. The zero check avoids the Infinity
        // or NaN a float division by zero would produce.
        return mBw == 0 ? 0 : mFreq / mBw;
    }
}
