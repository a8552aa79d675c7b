/*
 * Maps 0 and 1 to gaming mode OFF and ON, returning null for any other code.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class GamingModeStatus(val value: Int) {

    OFF(0x00),
    ON(0x01);

    companion object {
        val values: Array<GamingModeStatus> = values()

        fun valueOf(value: Int): GamingModeStatus? = values.find { it.value == value }
    }
}
