/*
 * Codes set bit 0 for left and bit 4 for right, so 0x11 is both; 0xFF is NONE, and other codes
 * make valueOf return null.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class ChargingStatus(val value: Int) {
    NOT_CHARGED(0), LEFT_CHARGED(1), RIGHT_CHARGED(0x10), ALL_CHARGED(0x11), NONE(0xFF);

    companion object {
        val values = values()

        fun valueOf(value: Int): ChargingStatus? {
            return values.find {
                it.value == value
            }
        }
    }
}
