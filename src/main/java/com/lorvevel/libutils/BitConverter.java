/*
 * Thin wrappers over Converter. Shorts become 2 and ints 4 little-endian bytes, and byte arrays
 * become uppercase hex with no separators, so GetBytes((short) 0x1234) gives {0x34, 0x12}.
 */
package com.lorvevel.libutils;

/**
 * Numbers to little-endian bytes, and bytes to hex text that Integer.parseInt(.., 16) reads back.
 */
public class BitConverter {

    public static byte[] GetBytes(short value) {
        return Converter.shortToBytes(value);
    }

    public static byte[] GetBytes(int value) {
        return Converter.intToByteArray(value);
    }

    public static String ToString(byte[] data) {
        return Converter.bytes2HexStrWithoutSeparator(data);
    }
}
