package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * generate type 13 payload
 *
 */
public final class Type13PayloadGenerator {
    static {/* hearing aid algorithms */
        // Loads the native library when the class initializes. The native methods below cannot be
        // called until this succeeds.
        System.loadLibrary("rtk-hearing-aid");
    }

    /**
     * generate type 13 payload
     */
    public static native byte[] native_generate_type13_payload(FeedbackCancellation info);

    /**
     * parse type 13 payload
     */
    public static native FeedbackCancellation native_parse_type13_payload(byte[] payload);
}
