package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * generate type 12 payload
 *
 */
public final class Type12PayloadGenerator {
    static {/* hearing aid algorithms */
        // Loads the native library when the class initializes. The native methods below cannot be
        // called until this succeeds.
        System.loadLibrary("rtk-hearing-aid");
    }

    /**
     * generate type 12 payload
     */
    public static native byte[] native_generate_type12_payload(ImpulseNoiseReduction info);

    /**
     * parse type 12 payload
     */
    public static native ImpulseNoiseReduction native_parse_type12_payload(byte[] payload);
}
