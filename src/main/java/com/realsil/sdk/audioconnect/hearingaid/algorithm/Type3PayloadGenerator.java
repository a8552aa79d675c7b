package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * generate type3 payload
 *
 */
public final class Type3PayloadGenerator {
    static {/* hearing aid algorithms */
        // Every generator class loads the same library, so whichever class initializes first pulls
        // it in.
        System.loadLibrary("rtk-hearing-aid");
    }

    /**
     * generate type3 payload
     */
    public static native byte[] native_generate_type3_payload(SoundEffect effect);

    /**
     * parse type 3 payload
     */
    public static native SoundEffect native_parse_type3_payload(byte[] payload);
}
