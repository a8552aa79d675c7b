/*
 * Maps case charging codes to entries, with 0xFF giving NONE; codes outside the three listed
 * return null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class ChargingCaseStatus(val value: Int) {

    NOT_CHARGED(0x00),
    CHARGED(0x01),
    NONE(0xFF);

    companion object {
        val values: Array<ChargingCaseStatus> = values()

        fun valueOf(value: Int): ChargingCaseStatus? = values.find { it.value == value }
    }
}
