package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * generate type 11 payload
 *
 */
public final class Type11PayloadGenerator {
    static {/* hearing aid algorithms */
        // Loads the native library when the class initializes. The native methods below cannot be
        // called until this succeeds.
        System.loadLibrary("rtk-hearing-aid");
    }

    /**
     * generate type 11 payload
     */
    public static native byte[] native_generate_type11_payload(WindNoiseReduction info);

    /**
     * parse type 11 payload
     */
    public static native WindNoiseReduction native_parse_type11_payload(byte[] payload);
}
