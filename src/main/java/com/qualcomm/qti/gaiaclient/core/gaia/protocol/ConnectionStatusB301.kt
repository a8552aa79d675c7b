/*
 * Maps connection codes where 0x01 is left, 0x10 is right and 0x11 is both sides; unlisted codes
 * return null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class ConnectionStatusB301(val value: Int) {

    DISCONNECTED(0x00),
    LEFT_CONNECTION(0x01),
    RIGHT_CONNECTION(0x10),
    ALL_CONNECTION(0x11);

    companion object {
        val values: Array<ConnectionStatusB301> = values()

        fun valueOf(value: Int): ConnectionStatusB301? = values.find { it.value == value }
    }
}
