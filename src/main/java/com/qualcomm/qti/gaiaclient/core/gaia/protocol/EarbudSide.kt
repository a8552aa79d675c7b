/*
 * Maps side codes 1 and 2 to LEFT and RIGHT; any other code, including 0, returns null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class EarbudSide(var value: Int) {
    LEFT(0x01),
    RIGHT(0x02);

    companion object {
        val values: Array<EarbudSide> = values()

        fun valueOf(value: Int): EarbudSide? = values.find { it.value == value }
    }
}
