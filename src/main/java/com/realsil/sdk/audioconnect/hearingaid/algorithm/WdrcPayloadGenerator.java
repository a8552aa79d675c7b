/*
 * Declares the native WDRC entry points. One returns default init parameters and one builds a
 * payload from volume and per-channel equalizer settings. WdrcPayloadGeneratorProxy validates the
 * arguments first.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * generate WdrcPayload
 *
 */
public final class WdrcPayloadGenerator {
    static {/* hearing aid algorithms */
        // This runs once, when the class is first initialized. If the library is missing, the
        // native methods cannot be reached and an UnsatisfiedLinkError is raised.
        System.loadLibrary("rtk-hearing-aid");
    }

    /**
     * native get init parameters
     */
    public static native double[] native_get_init_parameters();

    /**
     * native generate wdrc payload
     */
    public static native byte[] native_generate_wdrc_payload(int gainSettingsMode, int eqChNum, int vol, int deafWearing,
                                                             double volumeGainUbDb, double volumeGainLbDb, double leftRightGain, int[] eqChGainLevel,
                                                             double[] eqChCenterFreqHz, double[] eqChGainUbDb, double[] eqChGainLbDb,
                                                             double[] initParameters);
}
