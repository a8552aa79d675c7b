package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * generate type 9 payload
 *
 */
public final class Type9PayloadGenerator {
    static {/* hearing aid algorithms */
        // Loads the native library when the class initializes. The native methods below cannot be
        // called until this succeeds.
        System.loadLibrary("rtk-hearing-aid");
    }

    /**
     * generate type 9 payload
     */
    public static native byte[] native_generate_type9_payload(DeHowling info);

    /**
     * parse type 9 payload
     */
    public static native DeHowling native_parse_type9_payload(byte[] payload);
}
