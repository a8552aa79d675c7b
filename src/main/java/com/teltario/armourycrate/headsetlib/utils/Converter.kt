/*
 * Formats ints and bytes as hex text and does small bit operations on them.
 */
package com.teltario.armourycrate.headsetlib.utils

object Converter {

    fun Int.toHexString(): String
    {
        // Negative values keep a minus sign, e.g. -1 gives "0x-1".
        return "0x".plus(this.toString(16))
    }

    fun ByteArray.toHexString(): String
    {
        // Only the first byte gets the prefix, e.g. [0x01, 0xAB] gives "0x01 ab"; an empty array
        // gives "0x".
        return "0x".plus(this.joinToString(separator = " ", prefix = "", postfix = "", limit = -1, truncated = "...") {
            "%02x".format(it)
        })
    }

    fun Byte.toHexString(hex: String = "0x") : String{
        return hex.plus(String.format("%02x", this))
    }

    fun byteBitToInt(b : Byte) : Int {
        return b.toInt() and 0xFF
    }

    /**
     * Counts right shifts until zero, so for positive input it returns the highest set bit's
     * index: 8 gives 3, and 0 gives -1.
     */
    fun getMaxBitIndexOfOne(bits : Int) : Int {
        var index = 0
        var bits = bits
        while (bits != 0) {
            index++
            bits = bits shr 1
        }
        index--
        return index
    }

    /**
     * Mirrors the low eight bits, e.g. 0x01 becomes 0x80, which is -128 as a Byte.
     */
    fun reverseBits(bits: Byte): Byte {
        var value = bits.toInt()
        var result = 0

        for (i in 0..7) {
            result = result shl 1
            result = result or (value and 1)
            value = value shr 1
        }
        return result.toByte()
    }
}

/** The byte as an unsigned value in an Int (0..255), for assembling 32-bit words from bytes. */
fun to32Bits(b: Byte): Int = b.toInt() and 0xFF

@JvmName("byteTo32Bits")
fun Byte.to32Bits(): Int = to32Bits(this)
