/*
 * Inclusive min/max level pairs for normal, impulse, wind and de-howling noise reduction, all
 * starting at 0. Nothing in this class enforces them; they are plain compile-time constants for
 * callers to check values against.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

public final class SoundConstants {

    /**
     * Normal noise reduction range
     */
    public static final int NORMAL_NOISE_REDUCTION_MIN_LEVEL = 0;
    public static final int NORMAL_NOISE_REDUCTION_MAX_LEVEL = 15;

    /**
     * Impulse reduction level range
     */
    public static final int IMPULSE_NOISE_REDUCTION_MIN_LEVEL = 0;
    public static final int IMPULSE_NOISE_REDUCTION_MAX_LEVEL = 3;

    /**
     * Wind reduction level range
     */
    public static final int WIND_NOISE_REDUCTION_MIN_LEVEL = 0;
    public static final int WIND_NOISE_REDUCTION_MAX_LEVEL = 7;

    /**
     * the level of DHR function, range from 0 to 3
     */
    public static final int DE_HOWLING_REDUCTION_MIN_LEVEL = 0;
    public static final int DE_HOWLING_REDUCTION_MAX_LEVEL = 3;
}
