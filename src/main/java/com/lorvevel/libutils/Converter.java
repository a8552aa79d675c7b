/*
 * Static helpers in four groups: hex text out, hex text in, ASCII decoding, and numbers to and
 * from bytes. Hex output is uppercase and uses Locale.US, so the text never depends on the default
 * locale. Signed and unsigned readers exist side by side, and callers must choose the one that
 * fits the field.
 */
package com.lorvevel.libutils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Byte, number and hex-text conversions used by the RACE packets and stages. Multi-byte numbers
 * are little-endian (low byte first), as RACE sends them; the two-argument readers take the high
 * byte first.
 */
public class Converter {

    public static String byte2HexStr(byte b) {
        // The 0xFF mask stops negative bytes from printing sign-extended: (byte) 0xA5 gives "A5",
        // not "FFFFFFA5".
        return String.format(Locale.US, "%02X", b & 0xFF);
    }

    /** Bytes as hex pairs separated by spaces, e.g. "05 5A 06 00". */
    public static String byte2HexStr(byte[] data) {
        return byte2HexStr(data, " ");
    }

    /** Bytes as hex pairs joined by the separator, e.g. "00:11:22" for ":". */
    public static String byte2HexStr(byte[] data, String separator) {
        // Null gives an empty string, so bytes2HexStrWithoutSeparator(null) is also "".
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(byte2HexStr(data[i]));
        }
        return sb.toString();
    }

    public static String bytes2HexStrWithoutSeparator(byte[] data) {
        // Strips the spaces from the spaced form, so {0x05, 0x5A} gives "055A".
        return byte2HexStr(data).replace(" ", "");
    }

    public static String byteArrayToHexString(byte[] data) {
        return bytes2HexStrWithoutSeparator(data);
    }

    /** Bytes in reverse order as one hex number, e.g. {0x11, 0x02} gives "0211". */
    public static String byte2HerStrReverse(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Reading from the last byte turns little-endian data into hex in number order.
        for (int i = data.length - 1; i >= 0; i--) {
            sb.append(byte2HexStr(data[i]));
        }
        return sb.toString();
    }

    public static String shortToHexStr(short value) {
        // The mask keeps negative shorts at four digits: (short) -1 gives "FFFF".
        return String.format(Locale.US, "%04X", value & 0xFFFF);
    }

    public static byte[] hexStrToBytes(String hex) {
        // Spaces are removed first. An odd character count drops the last character, because
        // length / 2 rounds down, so "0A1" gives {0x0A}. A character that is not hex makes
        // parseInt throw NumberFormatException.
        hex = hex.replace(" ", "");
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // The cast stores values 0x80 to 0xFF as negative Java bytes.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    public static byte[] hexStringToByteArray(String hex) {
        return hexStrToBytes(hex);
    }

    public static String hexStrToAsciiStr(String hex) {
        return new String(hexStrToBytes(hex), StandardCharsets.US_ASCII);
    }

    public static String hexToAsciiString(byte[] data) {
        return new String(data, StandardCharsets.US_ASCII);
    }

    /** The text before the first terminator byte. */
    public static String hexToAsciiString(byte[] data, byte terminator) {
        int end = 0;
        // Without a terminator the whole array is decoded, and a terminator at index 0 gives "".
        while (end < data.length && data[end] != terminator) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.US_ASCII);
    }

    public static byte[] shortToBytes(short value) {
        // Low byte first: (short) 0x1234 gives {0x34, 0x12}.
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    public static byte[] intToBytes(int value) {
        return intToByteArray(value);
    }

    public static byte[] intToByteArray(int value) {
        // Low byte first; each cast keeps only the low 8 bits, so 0x12345678 gives {0x78, 0x56,
        // 0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] shortArrToBytes(short[] values) {
        // Each short fills two bytes in turn, so {1, 2} gives 01 00 02 00.
        byte[] out = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(shortToBytes(values[i]), 0, out, i * 2, 2);
        }
        return out;
    }

    public static String shortArrToString(short[] values) {
        return java.util.Arrays.toString(values);
    }

    public static short bytesToShort(byte high, byte low) {
        // The result is signed: high 0xFF and low 0xFE give -2 here, while bytesToU16 gives 65534
        // for the same bytes.
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    public static int bytesToU16(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** Four little-endian bytes (fewer are read as zero-extended). */
    public static int bytesToInt32(byte[] data) {
        int value = 0;
        // Starts at the highest byte present and shifts down, so data[0] ends up lowest: {0x2C,
        // 0x01} gives 300. Four bytes with the top bit set give a negative int.
        for (int i = Math.min(4, data.length) - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static int bytesToInt32BE(byte b3, byte b2, byte b1, byte b0) {
        // The first argument is the most significant byte, so (0x12, 0x34, 0x56, 0x78) gives
        // 0x12345678.
        return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
    }
}
