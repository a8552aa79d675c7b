/*
 * Joins two byte arrays into one new array.
 */
package com.lorvevel.libutils;

public class ContentConcatenater {

    /** first followed by second; a null first counts as empty. */
    public static byte[] concatenateByteArrays(byte[] first, byte[] second) {
        // A null first returns a clone, so the result never shares storage with second; a null
        // second throws NullPointerException on either path.
        if (first == null) {
            return second.clone();
        }
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
