/*
 * Maps 0 and 1 to OFF and ON; valueOf yields null for any other integer.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class AdaptiveANCStatus(val value: Int) {

    OFF(0x00),
    ON(0x01);

    companion object {
        val values: Array<AdaptiveANCStatus> = values()

        fun valueOf(value: Int): AdaptiveANCStatus? = values.find { it.value == value }
    }
}
