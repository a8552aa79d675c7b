/*
 * Maps charging codes to states where 0x01 marks left and 0x10 marks right, so 0x11 means both;
 * valueOf(Int) needs an exact match, so 0x12 returns null.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class ChargingStatus(val value: Int) {
    NOT_CHARGED(0x00),
    LEFT_CHARGED(0x01),
    RIGHT_CHARGED(0x10),
    ALL_CHARGED(0x11),
    NONE(0xFF);
    companion object {
        val values = values()
        fun valueOf(value: Int): ChargingStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
