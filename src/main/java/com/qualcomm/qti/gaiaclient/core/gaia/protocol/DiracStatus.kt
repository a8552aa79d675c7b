/*
 * Maps 0 and 1 to OFF and ON; the Byte overload converts with toInt and delegates to the Int
 * lookup.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class DiracStatus(val value: Int) {

    OFF(0x00),
    ON(0x01);

    companion object {
        val values: Array<DiracStatus> = values()

        fun valueOf(value: Byte): DiracStatus? = valueOf(value.toInt())
        fun valueOf(value: Int): DiracStatus? = values.find { it.value == value }
    }
}
