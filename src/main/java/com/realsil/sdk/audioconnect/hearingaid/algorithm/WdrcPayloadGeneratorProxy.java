/*
 * Validates WDRC payload arguments and forwards them to WdrcPayloadGenerator, keeping all state in
 * static fields. The equalizer and volume limits are copied out of a GraphicEqConfiguration that
 * defaults to a builder-built instance and can be replaced with setGraphicEqConfiguration. The
 * native init parameters are cached in initParameters, which getInitParameters fills lazily or
 * setInitParameters sets directly. Every payload call passes that field as it stands, so
 * getInitParameters or setInitParameters must run first, or native code receives null.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

import com.realsil.sdk.core.logger.ZLogger;

/**
 * generate WdrcPayload Proxy
 *
 */
public class WdrcPayloadGeneratorProxy {
    /**
     * Stays null until getInitParameters or setInitParameters assigns it.
     */
    public static double[] initParameters = null;

    /**
     * These limits are copied once at class initialization. Assigning sConfiguration directly does
     * not refresh them; only setGraphicEqConfiguration updates all of them together.
     */
    public static GraphicEqConfiguration sConfiguration = new GraphicEqConfiguration.Builder().build();
    public static double maxVolumeGain = sConfiguration.getMaxVolumeGain();
    public static double minVolumeGain = sConfiguration.getMinVolumeGain();
    public static double balanceGain = sConfiguration.getBalanceGain();
    public static int eqChannelNumber = sConfiguration.getEqChannelNumber();
    public static double[] eqChannelCenterFrequency = sConfiguration.getEqChannelCenterFrequency();
    public static double[] maxEqLevelGain = sConfiguration.getMaxEqLevelGain();
    public static double[] minEqLevelGain = sConfiguration.getMinEqLevelGain();

    /**
     * Generate wdrc payload byte [ ] with the current graphic eq configuration.
     *
     * @param gainSettingsMode    the gain settings mode
     * @param volume              the volume
     * @param deafWearing         the deaf wearing
     * @param hearingSettingLevel the eq channel gain levels
     * @return the byte [ ]
     */
    public static byte[] generate_wdrc_payload(int gainSettingsMode, int volume, int deafWearing,
                                               int[] hearingSettingLevel) {
        // Fills every limit from the cached configuration fields. hearingSettingLevel must
        // therefore have exactly eqChannelNumber entries, each 0~100, or the call returns null.
        return generate_wdrc_payload(gainSettingsMode, eqChannelNumber, volume, deafWearing, maxVolumeGain, minVolumeGain,
                balanceGain, hearingSettingLevel, eqChannelCenterFrequency, maxEqLevelGain, minEqLevelGain);
    }

    /**
     * Gets init parameters, loading them from native code on first use.
     *
     * @return the init parameters
     */
    public static double[] getInitParameters() {
        // The native call happens only while the cache is null. An array set through
        // setInitParameters is returned without calling native code, and a null result from native
        // code leads to a retry on the next call.
        if (initParameters == null) {
            initParameters = WdrcPayloadGenerator.native_get_init_parameters();
        }
        return initParameters;
    }

    /**
     * Sets graphic eq configuration.
     *
     * @param configuration the configuration
     */
    public static void setGraphicEqConfiguration(GraphicEqConfiguration configuration) {
        // Assigns the configuration first, then copies each limit. A null argument throws
        // NullPointerException at the first getter, by which point sConfiguration is already null
        // while the other fields keep their old values.
        sConfiguration = configuration;

        maxVolumeGain = configuration.getMaxVolumeGain();
        minVolumeGain = configuration.getMinVolumeGain();
        balanceGain = configuration.getBalanceGain();
        eqChannelNumber = configuration.getEqChannelNumber();
        eqChannelCenterFrequency = configuration.getEqChannelCenterFrequency();
        maxEqLevelGain = configuration.getMaxEqLevelGain();
        minEqLevelGain = configuration.getMinEqLevelGain();
    }

    /**
     * Sets init parameters.
     *
     * @param initParameters the init parameters
     */
    public static void setInitParameters(double[] initParameters) {
        WdrcPayloadGeneratorProxy.initParameters = initParameters;
    }

    /**
     * Generate wdrc payload byte [ ].
     *
     * @param eqChNum          the eq ch num
     * @param vol              the vol
     * @param deafWearing      the deaf wearing
     * @param volumeGainUbDb   the volume gain ub db
     * @param volumeGainLbDb   the volume gain lb db
     * @param leftRightGain    the left right gain
     * @param eqChGainLevel    the eq ch gain level
     * @param eqChCenterFreqHz the eq ch center freq hz
     * @param eqChGainUbDb     the eq ch gain ub db
     * @param eqChGainLbDb     the eq ch gain lb db
     * @return the byte [ ]
     */
    public static byte[] generate_wdrc_payload(int eqChNum, int vol, int deafWearing,
                                               double volumeGainUbDb, double volumeGainLbDb, double leftRightGain,
                                               int[] eqChGainLevel,
                                               double[] eqChCenterFreqHz, double[] eqChGainUbDb, double[] eqChGainLbDb) {
        // Defaults the gain settings mode to 0, which is within the accepted 0~2 range.
        return generate_wdrc_payload(0, eqChNum, vol, deafWearing, volumeGainUbDb, volumeGainLbDb,
                leftRightGain, eqChGainLevel, eqChCenterFreqHz, eqChGainUbDb, eqChGainLbDb);
    }

    /**
     * generate_wdrc_payload
     *
     * @param gainSettingsMode 0~2
     */
    public static byte[] generate_wdrc_payload(int gainSettingsMode, int eqChNum, int vol, int deafWearing,
                                               double volumeGainUbDb, double volumeGainLbDb, double leftRightGain,
                                               int[] eqChGainLevel,
                                               double[] eqChCenterFreqHz, double[] eqChGainUbDb, double[] eqChGainLbDb) {
        // Checks run in a fixed order, and the first failure logs and returns null without calling
        // native code. deafWearing and leftRightGain are passed on as given.
        if (gainSettingsMode >= 0 && gainSettingsMode <= 2) {/* ok */
        } else {
            ZLogger.e("invalid gain settings mode: " + gainSettingsMode);
            return null;
        }

        // Allows 1 to 32 channels inclusive. Every per-channel array below must have exactly this
        // length.
        if (eqChNum >= 1 && eqChNum <= 32) {/* ok */
        } else {
            ZLogger.e("invalid equalization channel num: " + eqChNum);
            return null;
        }

        if (vol >= 0 && vol <= 100) {/* ok */
        } else {
            ZLogger.e("invalid volume level: " + vol);
            return null;
        }

        // Both volume bounds use the inclusive range -20 to 40 dB. For example, 40 passes and 40.5
        // is rejected.
        if (volumeGainUbDb < -20 || volumeGainUbDb > 40) {
            ZLogger.e("invalid volumeGainUbDb: " + volumeGainUbDb);
            return null;
        }

        if (volumeGainLbDb < -20 || volumeGainLbDb > 40) {
            ZLogger.e("invalid volumeGainLbDb: " + volumeGainLbDb);
            return null;
        }

        if (eqChGainLevel == null) {
            ZLogger.e("eqChGainLevel can not be null");
            return null;
        }

        // With eqChNum 8, a 7-element array fails here before any element is read. Otherwise each
        // level must lie in 0~100, and the first bad index is reported.
        if (eqChGainLevel.length != eqChNum) {
            ZLogger.e("eqChGainLevel length error: "
                    + eqChGainLevel.length
                    + ", must equal to " + "<eqChNum>: " + eqChNum);
            return null;
        } else {
            for (int i = 0; i < eqChGainLevel.length; i++) {
                if (eqChGainLevel[i] < 0 || eqChGainLevel[i] > 100) {
                    ZLogger.e("invalid eqChGainLevel[" + i + "] = " + eqChGainLevel[i]);
                    return null;
                }
            }
        }

        if (eqChCenterFreqHz == null) {
            ZLogger.e("eqChCenterFreqHz can not be null");
            return null;
        }

        if (eqChCenterFreqHz.length != eqChNum) {
            ZLogger.e("eqChCenterFreqHz length error: "
                    + eqChCenterFreqHz.length + ", must equal to <eqChNum>");
            return null;
        } else {
            /** frequency range is 0-12000 **/
            for (int i = 0; i < eqChCenterFreqHz.length; i++) {
                // Each center frequency must be 0 to 12000 Hz inclusive.
                if (eqChCenterFreqHz[i] < 0 || eqChCenterFreqHz[i] > 12000) {
                    ZLogger.e("invalid eqChCenterFreqHz[" + i + "] = "
                            + eqChCenterFreqHz[i]);
                    return null;
                }
            }
        }

        if (eqChGainUbDb == null) {
            ZLogger.e("eqChGainUbDb can not be null");
            return null;
        }

        if (eqChGainUbDb.length != eqChNum) {
            ZLogger.e("eqChGainUbDb length error: "
                    + eqChGainUbDb.length + ", must equal to <eqChNum>");
            return null;
        } else {
            for (int i = 0; i < eqChGainUbDb.length; i++) {
                // Per-channel upper bounds use the same -20 to 40 dB range as the volume bounds.
                if (eqChGainUbDb[i] < -20 || eqChGainUbDb[i] > 40) {
                    ZLogger.e("invalid eqChGainUbDb[" + i + "] = " + eqChGainUbDb[i]);
                    return null;
                }
            }
        }

        if (eqChGainLbDb == null) {
            ZLogger.e("eqChGainLbDb can not be null");
            return null;
        }

        if (eqChGainLbDb.length != eqChNum) {
            ZLogger.e("eqChGainLbDb length error: "
                    + eqChGainLbDb.length + ", must equal to <eqChNum>");
            return null;
        } else {
            for (int i = 0; i < eqChGainLbDb.length; i++) {
                // Per-channel lower bounds use that same -20 to 40 dB range.
                if (eqChGainLbDb[i] < -20 || eqChGainLbDb[i] > 40) {
                    ZLogger.e("invalid eqChGainLbDb[" + i + "] = " + eqChGainLbDb[i]);
                    return null;
                }
            }
        }

        // Reached only when every check passes. It hands over the static initParameters field
        // rather than calling getInitParameters.
        return WdrcPayloadGenerator.native_generate_wdrc_payload(gainSettingsMode,
                eqChNum, vol, deafWearing, volumeGainUbDb, volumeGainLbDb, leftRightGain,
                eqChGainLevel, eqChCenterFreqHz, eqChGainUbDb, eqChGainLbDb,
                initParameters);
    }
}
