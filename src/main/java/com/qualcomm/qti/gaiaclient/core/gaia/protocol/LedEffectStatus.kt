/*
 * Maps LED effect codes 0x01 to 0x04 to named effects. Both lookups scan every constant and return
 * null for any other code, including 0x00.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class LedEffectStatus(val value: Int) {
    STATIC(0x01),
    BREATHING(0x02),
    STROBING(0x03),
    COLOR_CYCLE(0x04);

    companion object {
        val values = values()
        /**
         * Widening a Byte keeps its sign, so bytes from 0x80 upward become negative and give null.
         */
        fun valueOf(value: Byte): LedEffectStatus? = valueOf(value.toInt())
        fun valueOf(value: Int): LedEffectStatus? {
            var status: LedEffectStatus? = null
            for (s in values) {
                if (s.value == value) {
                    status = s
                }
            }
            return status
        }
    }
}
