/*
 * Maps 0 and 1 to immersion mode OFF and ON, and yields null for any other code.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class ImmersionModeStatus(val value: Int) {

    OFF(0x00),
    ON(0x01);

    companion object {
        val values: Array<ImmersionModeStatus> = values()

        fun valueOf(value: Int): ImmersionModeStatus? = values.find { it.value == value }
    }
}
