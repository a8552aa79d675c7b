/*
 * Extension functions that render Int, Byte and ByteArray values as lowercase hex text, padding
 * each byte to two digits.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper

object HexUtils {
    fun Int.toHexString(): String {
        return "0x" + toString(16)
    }

    fun Byte.toHexString(hex: String = "0x"): String {
        return hex + String.format("%02x", this)
    }

    fun ByteArray.toHexString(): String {
        return "0x" + joinToString(" ") {
            String.format("%02x", it)
        }
    }
}
