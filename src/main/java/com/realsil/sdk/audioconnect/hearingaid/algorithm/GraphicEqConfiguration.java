/*
 * Describes a graphic equalizer layout: mode, overall volume gain range, balance gain, and each
 * channel's center frequency and gain range. Values go into the nested Builder, whose setters
 * check each one against the limits in EqualizationConstants and keep the previous value when
 * input is bad. build then requires all three channel arrays to match the channel count before it
 * creates the object with final fields. HearingAidInfoCodec.parseGainInfo feeds decoded bytes
 * through this builder.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

import com.realsil.sdk.core.logger.ZLogger;

import java.util.Arrays;
import java.util.Locale;

import static com.realsil.sdk.audioconnect.hearingaid.algorithm.EqualizationConstants.*;

/**
 * All fields are final and are set only by the private constructor, so instances come only from
 * Builder.build.
 */
public class GraphicEqConfiguration {
    /**
     * Mode of graphic eq: 0: normal, 1: fog, 2: RTG
     */
    public final int mode;
    /**
     * gain upper bound (dB) of overall volume
     */
    public final double maxVolumeGain;
    /**
     * gain lower bound (dB) of overall volume
     */
    public final double minVolumeGain;
    /**
     * balance gain (dB)
     */
    public final double balanceGain;
    /**
     * Equalization audio channel number
     */
    public final int eqChannelNumber;
    /**
     * The array of gain upper bound (dB) of each equalization audio effect channel
     */
    public final double[] maxEqLevelGain;
    /**
     * The array of gain lower bound (dB) of each equalization audio effect channel
     */
    public final double[] minEqLevelGain;
    /**
     * The array of the central frequency point of each equalization audio effect channel
     */
    public final double[] eqChannelCenterFrequency;

    public int getMode() {
        return mode;
    }

    public double getMaxVolumeGain() {
        return maxVolumeGain;
    }

    public double getMinVolumeGain() {
        return minVolumeGain;
    }

    public double getBalanceGain() {
        return balanceGain;
    }

    public int getEqChannelNumber() {
        return eqChannelNumber;
    }

    /**
     * These getters return the stored arrays themselves, not copies.
     */
    public double[] getMaxEqLevelGain() {
        return maxEqLevelGain;
    }

    public double[] getMinEqLevelGain() {
        return minEqLevelGain;
    }

    public double[] getEqChannelCenterFrequency() {
        return eqChannelCenterFrequency;
    }

    /**
     * Reads each value from the builder through its static helpers. Arrays are shared by reference
     * with the builder, which by default points at the constant arrays in EqualizationConstants.
     */
    private GraphicEqConfiguration(Builder builder) {
        mode = Builder.getMode2(builder);
        maxVolumeGain = Builder.getMaxVolumeGain2(builder);
        minVolumeGain = Builder.getMinVolumeGain2(builder);
        balanceGain = Builder.getBalanceGain2(builder);
        eqChannelNumber = Builder.getEqChannelNumber2(builder);
        eqChannelCenterFrequency = Builder.getEqChannelCenterFrequency2(builder);
        maxEqLevelGain = Builder.getMaxEqLevelGain2(builder);
        minEqLevelGain = Builder.getMinEqLevelGain2(builder);
    }

    /**
     * Starts from four-channel defaults. Each setter validates its argument and returns this for
     * chaining, whether or not it accepted the value.
     */
    public static class Builder {
        public int mode;
        public double maxVolumeGain;
        public double minVolumeGain;
        public double balanceGain;
        public int eqChannelNumber;
        public double[] maxEqLevelGain;
        public double[] minEqLevelGain;
        public double[] eqChannelCenterFrequency;

        /**
         * The defaults are normal mode, 0 to 24 dB volume, 4 dB balance, and four channels at 800,
         * 2000, 3000 and 6000 Hz with a gain range of -6 to 6 dB. These already pass build's
         * length check.
         */
        public Builder() {
            mode = MODE_NORMAL;
            maxVolumeGain = DEFAULT_VOLUME_GAIN_UB;
            minVolumeGain = DEFAULT_VOLUME_GAIN_LB;
            balanceGain = DEFAULT_BALANCE_GAIN_LB_DB;
            eqChannelNumber = DEFAULT_EQUALIZATION_CHANNEL_NUM;
            maxEqLevelGain = DEFAULT_EQUALIZATION_GAIN_UB_ARRAY;
            minEqLevelGain = DEFAULT_EQUALIZATION_GAIN_LB_ARRAY;
            eqChannelCenterFrequency = DEFAULT_EQUALIZATION_CENTRAL_FREQUENCY_ARRAY;
        }

        /**
         * Static accessors that the outer class's private constructor uses to read the builder's
         * fields.
         */
        public static int getMode2(Builder builder) {
            return builder.mode;
        }

        public static double getMaxVolumeGain2(Builder builder) {
            return builder.maxVolumeGain;
        }

        public static double getMinVolumeGain2(Builder builder) {
            return builder.minVolumeGain;
        }

        public static double getBalanceGain2(Builder builder) {
            return builder.balanceGain;
        }

        public static int getEqChannelNumber2(Builder builder) {
            return builder.eqChannelNumber;
        }

        public static double[] getMaxEqLevelGain2(Builder builder) {
            return builder.maxEqLevelGain;
        }

        public static double[] getMinEqLevelGain2(Builder builder) {
            return builder.minEqLevelGain;

        }

        public static double[] getEqChannelCenterFrequency2(Builder builder) {
            return builder.eqChannelCenterFrequency;
        }

        /**
         * Accepts only 0 to 2 inclusive (MODE_NORMAL through MODE_RTG). For example, 3 leaves the
         * previous mode in place.
         */
        public Builder setMode(int mode) {
            if (mode < MODE_NORMAL || mode > MODE_RTG) {
                ZLogger.e("invalid mode value: " + mode);
                return this;
            }
            this.mode = mode;
            return this;
        }

        /**
         * Accepts -20 to 40 dB inclusive. A value out of range keeps the old one.
         */
        public Builder setMaxVolumeGain(double maxVolumeGain) {
            if (maxVolumeGain < VOLUME_GAIN_MIN_VALUE || maxVolumeGain > VOLUME_GAIN_MAX_VALUE) {
                ZLogger.e("invalid max volume gain: " + maxVolumeGain);
                return this;
            }
            this.maxVolumeGain = maxVolumeGain;
            return this;
        }

        public Builder setMinVolumeGain(double minVolumeGain) {
            if (minVolumeGain < VOLUME_GAIN_MIN_VALUE || minVolumeGain > VOLUME_GAIN_MAX_VALUE) {
                ZLogger.e("invalid min volume gain: " + minVolumeGain);
                return this;
            }
            this.minVolumeGain = minVolumeGain;
            return this;
        }

        /**
         * Accepts 0 to 40 dB, so a negative balance gain is rejected.
         */
        public Builder setBalanceGain(double balanceGain) {
            if (balanceGain < BALANCE_GAIN_MIN_VALUE || balanceGain > BALANCE_GAIN_MAX_VALUE) {
                ZLogger.e("invalid balance gain: " + balanceGain);
                return this;
            }
            this.balanceGain = balanceGain;
            return this;
        }

        /**
         * Changes only the count. The three arrays must be set to the same length separately, or
         * build returns null.
         */
        public Builder setEqChannelNumber(int eqChannelNumber) {
            if (eqChannelNumber < EQUALIZATION_CHANNEL_MIN_NUM
                    || eqChannelNumber > EQUALIZATION_CHANNEL_MAX_NUM) {
                ZLogger.e("invalid eq channel number: " + eqChannelNumber);
                return this;
            }
            this.eqChannelNumber = eqChannelNumber;
            return this;
        }

        /**
         * Rejects a null or empty array, one with more than 32 entries, or one with any gain
         * outside -20 to 40 dB. When that happens the whole array is ignored, not just the bad
         * element. An accepted array is kept by reference.
         */
        public Builder setMaxEqLevelGain(double[] maxEqLevelGain) {
            if (maxEqLevelGain == null || maxEqLevelGain.length == 0) {
                ZLogger.e("invalid max eq level gain array, can not be null or length is 0");
                return this;
            }
            int length = maxEqLevelGain.length;
            if (length > EQUALIZATION_CHANNEL_MAX_NUM) {
                ZLogger.e("invalid max eq level gain length: " + length);
                return this;
            }

            double value;
            // Stops at the first out-of-range element. For example, {6, 45, 6} fails at index 1.
            for (int i = 0; i < length; i++) {
                value = maxEqLevelGain[i];
                if (value < EQUALIZATION_CHANNEL_GAIN_MIN_VALUE
                        || value > EQUALIZATION_CHANNEL_GAIN_MAX_VALUE) {
                    ZLogger.e("invalid max eq level gain: gain[" + i + "] = " + value);
                    return this;
                }
            }
            this.maxEqLevelGain = maxEqLevelGain;
            return this;
        }

        /**
         * Applies the same checks as setMaxEqLevelGain, with the same -20 to 40 dB range, to the
         * lower-bound array.
         */
        public Builder setMinEqLevelGain(double[] minEqLevelGain) {
            if (minEqLevelGain == null || minEqLevelGain.length == 0) {
                ZLogger.e("invalid min eq level gain array, can not be null or length is 0");
                return this;
            }
            int length = minEqLevelGain.length;
            if (length > EQUALIZATION_CHANNEL_MAX_NUM) {
                ZLogger.e("invalid min eq level gain length: " + length);
                return this;
            }

            double value;
            for (int i = 0; i < length; i++) {
                value = minEqLevelGain[i];
                if (value < EQUALIZATION_CHANNEL_GAIN_MIN_VALUE
                        || value > EQUALIZATION_CHANNEL_GAIN_MAX_VALUE) {
                    ZLogger.e("invalid min eq level gain: gain[" + i + "] = " + value);
                    return this;
                }
            }
            this.minEqLevelGain = minEqLevelGain;
            return this;
        }

        /**
         * Checks in this order: non-null and non-empty, at most 32 entries, every value within 0
         * to 12000 Hz, then non-decreasing order. Any failure keeps the previous array.
         */
        public Builder setEqChannelCenterFrequency(double[] eqChannelCenterFrequency) {
            if (eqChannelCenterFrequency == null || eqChannelCenterFrequency.length == 0) {
                ZLogger.e("invalid frequency array, can not be null or length is 0");
                return this;
            }

            int length = eqChannelCenterFrequency.length;
            if (length > EQUALIZATION_CHANNEL_MAX_NUM) {
                ZLogger.e("invalid frequency array length: " + length);
                return this;
            }

            double frequency;
            for (int i = 0; i < length; i++) {
                frequency = eqChannelCenterFrequency[i];
                if (frequency < EQUALIZATION_CHANNEL_CENTRAL_FREQUENCY_MIN
                        || frequency > EQUALIZATION_CHANNEL_CENTRAL_FREQUENCY_MAX) {
                    ZLogger.e("invalid frequency value: frequency[" + i + "] = " + frequency);
                    return this;
                }
            }
            //Check freq[i - 1] <= freq[i]
            double frequencyPre = -1.0;
            // frequencyPre starts at -1, below any value that passed the range check, so index 0
            // always passes and equal neighbours are allowed. For example, {800, 2000, 1500} fails
            // at i = 2 because 1500 < 2000.
            for (int i = 0; i < length; i++) {
                frequency = eqChannelCenterFrequency[i];
                if (frequency < frequencyPre) {
                    // The message gives the failing index and value together with the previous
                    // index and value.
                    ZLogger.e(String.format(Locale.getDefault(), "The value 'freq[%d] = %f' is less than " +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "the value 'freq[%d] = %f'", i, frequency, i - 1, frequencyPre));
                    return this;
                }
                frequencyPre = frequency;
            }
            this.eqChannelCenterFrequency = eqChannelCenterFrequency;
            return this;
        }

        /**
         * Returns null unless the channel count equals the lengths of all three arrays. For
         * example, setEqChannelNumber(6) with the default four-entry arrays fails. The setters
         * already enforced per-element ranges, so build checks only lengths.
         */
        public GraphicEqConfiguration build() {
            int lengthFrequency = eqChannelCenterFrequency.length;
            int lengthMaxEqGain = maxEqLevelGain.length;
            int lengthMinEqGain = minEqLevelGain.length;
            if (!((eqChannelNumber == lengthFrequency)
                    && (eqChannelNumber == lengthMaxEqGain)
                    && (eqChannelNumber == lengthMinEqGain))) {
                ZLogger.e("build graphic eq param fail");
                return null;
            }
            // Formats every field, with arrays via Arrays.toString, and passes the text to
            // ZLogger.e before construction.
            ZLogger.e("graphic eq param: \n" +
                    String.format(Locale.getDefault(), "mode: %d\n," +
                                    " maxVolGain: %f\n," +
                                    " minVolGain: %f\n," +
                                    " balanceGain: %f\n," +
                                    " eqBandNum: %d\n," +
                                    " centerFreq: %s\n," +
                                    " maxEqGain: %s\n," +
                                    " minEqGain: %s\n",
                            mode,
                            maxVolumeGain,
                            minVolumeGain,
                            balanceGain,
                            eqChannelNumber,
                            Arrays.toString(eqChannelCenterFrequency),
                            Arrays.toString(maxEqLevelGain),
                            Arrays.toString(minEqLevelGain)
                    )
            );
            // Scalars are copied now, while the arrays stay shared with whoever passed them in.
            return new GraphicEqConfiguration(this);
        }


    }
}
