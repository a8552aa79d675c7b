/*
 * Computes a level and a gain for each frequency once, in the constructor, and keeps them in final
 * fields that the getters return.
 */
package com.lorvevel.libha.model;

/**
 * Turns one ear's audiogram (hearing levels in dB HL, one per test frequency) into a HA level and
 * a gain per test frequency. The gain follows the half-gain rule (half the hearing loss), less
 * the gain the device already gives at that frequency (fog, when given for it), and is never
 * negative. The level is the pure-tone average of the audiogram in 10 dB steps.
 */
public class HaLevelGainCalculator {
    private final int mLevel;
    private final double[] mGains;

    /**
     * Example: audiogram {40, 50, 60} with fog {10, 30} gives gains 40/2-10=10, 50/2-30=-5 clamped
     * to 0, and 60/2-0=30; the average of 50 gives level 5. A null audiogram throws.
     */
    public HaLevelGainCalculator(int[] fog, int[] audiogram) {
        mGains = new double[audiogram.length];
        double sum = 0;
        for (int i = 0; i < audiogram.length; i++) {
            double deviceGain = (fog != null && i < fog.length) ? fog[i] : 0;
            mGains[i] = Math.max(0, audiogram[i] / 2.0 - deviceGain);
            sum += audiogram[i];
        }
        // Both divisions truncate, so an average of 59 still gives level 5. An empty audiogram
        // gives 0 rather than dividing by zero, and a negative average is clamped to 0.
        mLevel = audiogram.length == 0 ? 0 : Math.max(0, (int) (sum / audiogram.length) / 10);
    }

    public final int getLevel() {
        return mLevel;
    }

    /**
     * Returns the internal array itself, so a caller that writes to it changes this object's
     * gains.
     */
    public final double[] getGains() {
        return mGains;
    }
}
