/*
 * Maps charging codes to entries by exact match, so any code other than the five listed returns
 * null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class ChargingStatus(val value: Int) {

    NOT_CHARGED(0x00),
    LEFT_CHARGED(0x01),
    RIGHT_CHARGED(0x10),
    /**
     * Combines both sides: 0x01 | 0x10 = 0x11.
     */
    ALL_CHARGED(0x11),
    NONE(0xFF);

    companion object {
        val values: Array<ChargingStatus> = values()

        fun valueOf(value: Int): ChargingStatus? = values.find { it.value == value }
    }
}
