/*
 * Maps gesture codes 0x00 to 0x0D to a side plus a tap or hold action; unknown codes return null.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class GestureStatus(var value: Int) {
    LEFT_TAP_ONCE(0x00),
    LEFT_TAP_TWICE(0x01),
    LEFT_TAP_3_TIMES(0x02),
    /**
     * The four-tap codes 0x0C and 0x0D come after 0x0B, so ordinal differs from value; look
     * entries up by value.
     */
    LEFT_TAP_4_TIMES(0x0C),
    LEFT_HOLD_1_SEC(0x03),
    LEFT_HOLD_2_SEC(0x04),
    LEFT_HOLD_5_SEC(0x05),
    RIGHT_TAP_ONCE(0x06),
    RIGHT_TAP_TWICE(0x07),
    RIGHT_TAP_3_TIMES(0x08),
    RIGHT_TAP_4_TIMES(0x0D),
    RIGHT_HOLD_1_SEC(0x09),
    RIGHT_HOLD_2_SEC(0x0A),
    RIGHT_HOLD_5_SEC(0x0B);

    companion object {
        fun valueOf(value: Int): GestureStatus? = values().find { it.value == value }
    }
}
