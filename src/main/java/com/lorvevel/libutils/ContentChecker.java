/*
 * Tells whether a byte block holds nothing but 0xFF.
 */
package com.lorvevel.libutils;

public class ContentChecker {

    /** True when every byte is 0xFF (an erased flash page that needs no writing). */
    public static boolean isAllDummyHexFF(byte[] data) {
        // An empty array has no byte to fail on, so it returns true; a null array throws
        // NullPointerException.
        for (byte b : data) {
            if (b != (byte) 0xFF) {
                return false;
            }
        }
        return true;
    }
}
