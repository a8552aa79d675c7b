package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * generate type 6 payload
 *
 */
public final class Type6PayloadGenerator {
    static {/* hearing aid algorithms */
        // Loads the native library when the class initializes. The native methods below cannot be
        // called until this succeeds.
        System.loadLibrary("rtk-hearing-aid");
    }

    /**
     * generate type 6 payload
     */
    public static native byte[] native_generate_type6_payload(BeamformingEffect info);

    /**
     * parse type 6 payload
     */
    public static native BeamformingEffect native_parse_type6_payload(byte[] payload);
}
