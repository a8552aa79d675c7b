/*
 * Translates 0 and 1 into EQ OFF and ON, accepting either a Byte, widened with toInt, or an Int.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class EQStatus(val value: Int) {

    OFF(0x00),
    ON(0x01);

    companion object {
        val values: Array<EQStatus> = values()

        fun valueOf(value: Byte): EQStatus? = valueOf(value.toInt())
        fun valueOf(value: Int): EQStatus? = values.find { it.value == value }
    }
}
