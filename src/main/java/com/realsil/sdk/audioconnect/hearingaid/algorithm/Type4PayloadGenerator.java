package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * generate type 4 payload
 *
 */
public final class Type4PayloadGenerator {
    static {/* hearing aid algorithms */
        // Loads the native library when the class initializes. The native methods below cannot be
        // called until this succeeds.
        System.loadLibrary("rtk-hearing-aid");
    }

    /**
     * generate type 4 payload
     */
    public static native byte[] native_generate_type4_payload(NoiseReductionEffect info);

    /**
     * parse type 4 payload
     */
    public static native NoiseReductionEffect native_parse_type4_payload(byte[] payload);
}
