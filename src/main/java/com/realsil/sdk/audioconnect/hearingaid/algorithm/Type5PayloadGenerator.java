package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * generate type 5 payload
 *
 */
public final class Type5PayloadGenerator {
    static {/* hearing aid algorithms */
        // Loads the native library when the class initializes. The native methods below cannot be
        // called until this succeeds.
        System.loadLibrary("rtk-hearing-aid");
    }

    /**
     * generate type 5 payload
     */
    public static native byte[] native_generate_type5_payload(OwnVoiceReduction info);

    /**
     * parse type 5 payload
     */
    public static native OwnVoiceReduction native_parse_type5_payload(byte[] payload);
}
