/*
 * Turns raw inputs into typed values: JSON into a class through a reflective Moshi adapter, number
 * strings into Float or Int after guessing whether comma or point is the decimal mark, and short
 * byte arrays into Int, Short or Float through ByteBuffer. The JSON and string methods log and
 * return null or zero on failure, while the byte methods throw IllegalArgumentException on a wrong
 * length.
 */
package com.teltario.rog.librogaccore.util

import com.teltario.rog.libroglogger.RLog
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

object Converter {
    /**
     * A new Moshi is built on every call, so adapters are not cached; malformed JSON or a type
     * mismatch is caught and becomes null, as the literal JSON null also does.
     */
    fun <T> parseJson(string: String, clazz: Class<T>): T? {
        return try {
            Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter(clazz)
                .fromJson(string)
        } catch (e: Exception) {
            RLog.e("ParseJson failed")
            null
        }
    }

    fun floatFormatter(number: Float, n: Int): Float {
        return try {
            // String.format follows the default locale, which may write a comma as the decimal
            // mark, so it is swapped for a point before parsing. For 3.14159f with n = 2 the
            // result is 3.14f; a negative n makes format throw and gives 0f.
            String.format("%." + n + "f", number).replace(",", ".").toFloat()
        } catch (e: java.lang.Exception) {
            0f
        }
    }

    fun toFloat(number: String): Float {
        if (number.isEmpty()) {
            return 0f
        }

        // The counts choose the reading: several commas outnumbering points mean comma grouping
        // (1,255,255.9 gives 1255255.9), several points outnumbering commas mean point grouping
        // (1.255.255,9 gives 1255255.9), a lone comma is the decimal mark (366,854 gives 366.854)
        // and a lone point stays one.
        val pointCount = findPoint(number)
        val commaCount = findComma(number)

        try {
            if (commaCount > 1 && commaCount > pointCount) {
                // 1,255,255.9
                return number.replace(" ", "").replace(" ", "").replace(",", "").toFloat()
            } else if (pointCount > 1 && pointCount > commaCount) {
                // 1.255.255,9
                return number.replace(" ", "").replace(" ", "").replace(".", "").replace(",", ".")
                    .toFloat()
            } else {
                // With equal counts, whichever separator appears first is taken as the grouping
                // mark, so 350,000.55 and 350.000,55 both give 350000.55.
                if (commaCount == pointCount) {
                    val chars = number.toCharArray()
                    if (chars.size == 1) {
                        return number.toFloat()
                    }
                    for (c in chars) {
                        if (c == ',') {
                            return number.replace(" ", "").replace(" ", "").replace(",", "").toFloat()
                        } else if (c == '.') {
                            return number.replace(" ", "").replace(" ", "").replace(".", "")
                                .replace(",", ".").toFloat()
                        }
                    }
                    // Reached only when the string has no separators at all, so only spaces are
                    // stripped: 1 024 gives 1024f.
                    return number.replace(" ", "").replace(" ", "").replace(",", "").toFloat()
                } else if (commaCount > 0 && pointCount == 0) {
                    // 366,854
                    return number.replace(" ", "").replace(" ", "").replace(",", ".").toFloat()
                } else {
                    // 366.854
                    return number.replace(" ", "").replace(" ", "").replace(",", "").toFloat()
                }
            }
        } catch (e: Exception) {
            // Any leftover non-numeric text lands here, so a real zero and a failed parse both
            // return 0f.
            RLog.e("Converter.ToFloat = $e")
            return 0f
        }
    }

    /**
     * Routes input as toFloat does, then keeps the text before the first point, truncating toward
     * zero: 1,255,255.9 gives 1255255, while 366,854 and 366.854 both give 366. Values outside Int
     * range throw and return 0.
     */
    fun toInt(number: String): Int {
        if (number.isEmpty()) {
            return 0
        }

        val pointCount = findPoint(number)
        val commaCount = findComma(number)

        try {
            if (commaCount > 1 && commaCount > pointCount) {
                // 1,255,255.9
                return number.replace(" ", "").replace(" ", "").replace(",", "")
                    .split(".")[0].toInt()
            } else if (pointCount > 1 && pointCount > commaCount) {
                // 1.255.255,9
                return number.replace(" ", "").replace(" ", "")
                    .replace(".", "").replace(",", ".")
                    .split(".")[0].toInt()
            } else {
                if (commaCount == pointCount) {
                    val chars = number.toCharArray()
                    if (chars.size == 1) {
                        return number.toInt()
                    }
                    for (c in chars) {
                        if (c == ',') {
                            // 350,000.55
                            return number.replace(" ", "")
                                .replace(" ", "").replace(",", "")
                                .split(".")[0].toInt()
                        } else if (c == '.') {
                            // 350.000,55
                            return number.replace(" ", "")
                                .replace(" ", "").replace(".", "")
                                .replace(",", ".")
                                .split(".")[0].toInt()
                        }
                    }
                    return number.replace(" ", "").replace(" ", "")
                        .replace(",", "")
                        .split(".")[0].toInt()
                } else if (commaCount > 0 && pointCount == 0) {
                    // 366,854
                    return number.replace(" ", "").replace(" ", "")
                        .replace(",", ".")
                        .split(".")[0].toInt()
                } else {
                    // 366.854
                    return number.replace(" ", "").replace(" ", "")
                        .replace(",", "")
                        .split(".")[0].toInt()
                }
            }
        } catch (e: Exception) {
            RLog.e("Converter.ToFloat = $e")
            return 0
        }
    }

    /**
     * Counts every point anywhere in the string; findComma does the same for commas.
     */
    private fun findPoint(input: String): Int {
        val chars = input.toCharArray()
        var count = 0
        for (c in chars) {
            if (c == '.') {
                count++
            }
        }
        return count
    }

    private fun findComma(input: String): Int {
        val chars = input.toCharArray()
        var count = 0
        for (c in chars) {
            if (c == ',') {
                count++
            }
        }
        return count
    }

    // convert 1 to 4 byte array to int
    fun byteArrayToInt(bytes: ByteArray, order: ByteOrder = ByteOrder.LITTLE_ENDIAN): Int {
        // Check for empty array
        if (bytes.isEmpty()) {
            throw IllegalArgumentException("Byte array must not be empty.")
        }

        val buffer = ByteBuffer.wrap(bytes)
        // A wrapped buffer starts big-endian, so the order must be set before any read.
        buffer.order(order)

        return when (bytes.size) {
            1 -> {
                // The single byte is read signed, so 0xFF gives -1 rather than 255.
                buffer.get().toInt()
            }
            2 -> {
                // getShort sign-extends: little-endian 0x34 0x12 gives 4660, and 0xFF 0xFF gives
                // -1.
                buffer.getShort().toInt()
            }
            3 -> {
                // the most significant byte keeps its sign
                if (order == ByteOrder.LITTLE_ENDIAN) {
                    // ByteBuffer has no 3-byte read, so the value is built by hand: the low bytes
                    // are masked to 0..255 and the high byte stays signed so its sign spreads
                    // through shl 16. Little-endian 0x00 0x00 0x80 gives -8388608.
                    val byte1 = bytes[0].toInt() and 0xFF
                    val byte2 = bytes[1].toInt() and 0xFF
                    val byte3 = bytes[2].toInt()
                    (byte3 shl 16) or (byte2 shl 8) or byte1
                } else {
                    val byte2 = bytes[0].toInt()
                    val byte3 = bytes[1].toInt() and 0xFF
                    val byte4 = bytes[2].toInt() and 0xFF
                    (byte2 shl 16) or (byte3 shl 8) or byte4
                }
            }
            4 -> {
                buffer.getInt()
            }
            else -> {
                throw IllegalArgumentException("ByteArray size ${bytes.size} is not suitable for standard Int conversion (1, 2, or 4 bytes expected).")
            }
        }
    }

    fun byteArrayToShort(
        bytes: ByteArray,
        order: ByteOrder = ByteOrder.LITTLE_ENDIAN
    ): Short {
        if (bytes.size != 2) {
            throw IllegalArgumentException("Input ByteArray must be 2 bytes long to convert to Short.")
        }
        val buffer = ByteBuffer.wrap(bytes)
        buffer.order(order) // or ByteOrder.BIG_ENDIAN, depending on your data's endianness
        // Exactly two bytes are read; little-endian 0x01 0x00 gives 1.
        return buffer.getShort()
    }

    fun byteArrayToFloat(
        bytes: ByteArray,
        order: ByteOrder = ByteOrder.LITTLE_ENDIAN
    ): Float {
        if (bytes.size != 4) {
            throw IllegalArgumentException("Input ByteArray must be 4 bytes long to convert to Float.")
        }
        val buffer = ByteBuffer.wrap(bytes)
        buffer.order(order) // or ByteOrder.BIG_ENDIAN, depending on your data's endianness
        // The four bytes are read as an IEEE 754 single; little-endian 0x00 0x00 0x80 0x3F is
        // 0x3F800000, which is 1.0f.
        return buffer.getFloat()
    }

    /**
     * Matching is case-insensitive under Locale.ROOT, so True and FALSE both match; any other
     * text, including empty or padded input, maps to -1.
     */
    fun booleanToInt(boolean: String): Int =
        when {
            boolean.uppercase(Locale.ROOT) == "TRUE" -> 1
            boolean.uppercase(Locale.ROOT) == "FALSE" -> 0
            else -> -1
        }
}
