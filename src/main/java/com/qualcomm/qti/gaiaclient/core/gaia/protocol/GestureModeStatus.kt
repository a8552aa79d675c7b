/*
 * Maps 0 and 1 to gesture mode OFF and ON; an unmatched code looks up to null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class GestureModeStatus(val value: Int) {

    OFF(0x00),
    ON(0x01);

    companion object {
        val values: Array<GestureModeStatus> = values()

        fun valueOf(value: Int): GestureModeStatus? = values.find { it.value == value }
    }
}
