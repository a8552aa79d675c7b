package com.lorvevel.libNativeAnc158x;

/**
 * Stand-in for the chip maker's native full-adaptive ANC calculation library (JNI; no native
 * library is shipped or can be had here). Only the member LorvevelAncMgr calls; it calculates
 * nothing and answers null ("no result").
 */
public final class NativeAnc158x {
    private NativeAnc158x() {
    }

    public static Object[] getParallelFFResponse(byte[] report, double[] csv, double factor) {
        return null;
    }
}
