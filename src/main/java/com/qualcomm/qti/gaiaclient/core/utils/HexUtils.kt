package com.qualcomm.qti.gaiaclient.core.utils

object HexUtils {

    // convert int to hex string
    fun toHexString(value: Int): String {
        // Negative values keep a minus sign, as in 0x-1.
        return "0x${value.toString(16)}"
    }

    // convert bytes to hex string
    fun toHexString(data: ByteArray) : String {
        // Each byte gives two lowercase hex digits and the bytes are separated by spaces, with a
        // single 0x prefix in front: e.g. 0x01 ff.
        return "0x${data.joinToString(" ") { "%02x".format(it) } }"
    }

    fun toHexString(value: Byte, prefix: String = "0x"): String {
        return prefix.plus(String.format("%02x", value))
    }
}
