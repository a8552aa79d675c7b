/*
 * Maps connection codes to states where 0x01 marks left and 0x10 marks right, so 0x11 means both;
 * valueOf(Int) needs an exact match and returns null otherwise.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class ConnectionStatus(val value: Int) {
    DISCONNECTED(0x00),
    LEFT_CONNECTION(0x01),
    RIGHT_CONNECTION(0x10),
    ALL_CONNECTION(0x11);
    companion object {
        val values = values()
        fun valueOf(value: Int): ConnectionStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
