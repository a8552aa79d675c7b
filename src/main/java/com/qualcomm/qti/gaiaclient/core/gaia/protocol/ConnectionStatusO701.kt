/*
 * Maps connection codes 0x00 to 0x03, where 0x03 (0x01 | 0x02) means both sides; any other code
 * returns null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class ConnectionStatusO701(val value: Int) {

    DISCONNECTED(0x00),
    LEFT_CONNECTION(0x01),
    RIGHT_CONNECTION(0x02),
    ALL_CONNECTION(0x03);

    companion object {
        val values: Array<ConnectionStatusO701> = values()

        fun valueOf(value: Int): ConnectionStatusO701? = values.find { it.value == value }
    }
}
