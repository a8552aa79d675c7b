/*
 * Maps the LED area codes 0 to 2 to All, ONE and TWO; any other code returns null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class LedAreaStatus(val value: Int) {

    All(0x0),
    ONE(0x1),
    TWO(0x2);

    companion object {
        val values: Array<LedAreaStatus> = values()

        fun valueOf(value: Int): LedAreaStatus? = values.find { it.value == value }
    }
}
