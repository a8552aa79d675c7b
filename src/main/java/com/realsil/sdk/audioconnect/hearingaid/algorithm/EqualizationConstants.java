/*
 * Holds shared limits and defaults for the equalizer: channel counts, 0 to 100 UI level ranges, dB
 * gain bounds, center frequencies and mode codes. GraphicEqConfiguration.Builder starts from the
 * DEFAULT_ values here and rejects setter input that falls outside the MIN/MAX ranges.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * Constants for equalization
 */
public final class EqualizationConstants {
    /**
     * Number of equalization audio effect channels
     */
    public static final int DEFAULT_EQUALIZATION_CHANNEL_NUM = 4;
    /**
     * Inclusive bounds on the channel count. The builder also rejects any gain or frequency array
     * longer than the maximum.
     */
    public static final int EQUALIZATION_CHANNEL_MIN_NUM = 1;
    public static final int EQUALIZATION_CHANNEL_MAX_NUM = 32;

    public static final int VOLUME_MIN_LEVEL = 0;
    public static final int VOLUME_MAX_LEVEL = 100;

    public static final int DEFAULT_ENVIRONMENT_VOLUME_VALUE = 50;

    public static final int BALANCE_MIN_LEVEL = 0;
    public static final int BALANCE_MAX_LEVEL = 100;

    /**
     * This is the midpoint of the balance range: (100 + 0) / 2 = 50.
     */
    public static final int DEFAULT_BALANCE_VALUE = (BALANCE_MAX_LEVEL + BALANCE_MIN_LEVEL) / 2;

    public static final int EQUALIZATION_CHANNEL_LEVEL_MIN = 0;
    public static final int EQUALIZATION_CHANNEL_LEVEL_MAX = 100;

    /**
     * Default gain level of equalization channel
     */
    public static final int DEFAULT_EQ_CHANNEL_GAIN_LEVEL = 50;

    /**
     * Has four entries, matching DEFAULT_EQUALIZATION_CHANNEL_NUM.
     */
    public static final int[] DEFAULT_EQUALIZATION_CHANNEL_GAIN_LEVEL =
            new int[]{DEFAULT_EQ_CHANNEL_GAIN_LEVEL, DEFAULT_EQ_CHANNEL_GAIN_LEVEL,
                    DEFAULT_EQ_CHANNEL_GAIN_LEVEL, DEFAULT_EQ_CHANNEL_GAIN_LEVEL};

    public static final double DEFAULT_VOLUME_GAIN_UB = 24;
    public static final double DEFAULT_VOLUME_GAIN_LB = 0;
    public static final double DEFAULT_BALANCE_GAIN_LB_DB = 4;

    /**
     * Inclusive limits checked by the builder setters. The defaults above (24, 0 and 4 dB) lie
     * inside them.
     */
    public static final double VOLUME_GAIN_MAX_VALUE = 40;
    public static final double VOLUME_GAIN_MIN_VALUE = -20;
    public static final double BALANCE_GAIN_MAX_VALUE = 40;
    public static final double BALANCE_GAIN_MIN_VALUE = 0;

    public static final double EQUALIZATION_CHANNEL_GAIN_MAX_VALUE = 40;
    public static final double EQUALIZATION_CHANNEL_GAIN_MIN_VALUE = -20;
    public static final double EQUALIZATION_CHANNEL_CENTRAL_FREQUENCY_MAX = 12000;
    public static final double EQUALIZATION_CHANNEL_CENTRAL_FREQUENCY_MIN = 0;

    /**
     * The builder's default arrays each hold four entries, so with the default channel count of 4,
     * build passes its length check. The frequencies also rise, as the center-frequency setter
     * requires.
     */
    public static final double[] DEFAULT_EQUALIZATION_CENTRAL_FREQUENCY_ARRAY = new double[]{800, 2000, 3000, 6000};
    public static final double[] DEFAULT_EQUALIZATION_GAIN_UB_ARRAY = new double[]{6, 6, 6, 6};
    public static final double[] DEFAULT_EQUALIZATION_GAIN_LB_ARRAY = new double[]{-6, -6, -6, -6};

    public static final int MODE_NORMAL = 0;
    public static final int MODE_FOG = 1;
    public static final int MODE_RTG = 2;

    public static final int DEFAULT_MODE = MODE_NORMAL;
}
