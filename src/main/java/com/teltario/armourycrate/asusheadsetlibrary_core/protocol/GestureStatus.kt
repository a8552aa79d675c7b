/*
 * Maps gesture codes to left-side gestures (0x00 to 0x05) and right-side gestures (0x06 to 0x0B);
 * valueOf(Int) returns null for codes outside that range.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

/**
 * value is declared var, so reassigning it at runtime changes which code valueOf(Int) matches for
 * that entry.
 */
enum class GestureStatus(var value: Int) {
    LEFT_TAP_ONCE(0x00),
    LEFT_TAP_TWICE(0x01),
    LEFT_TAP_3_TIMES(0x02),
    LEFT_HOLD_1_SEC(0x03),
    LEFT_HOLD_2_SEC(0x04),
    LEFT_HOLD_5_SEC(0x05),
    RIGHT_TAP_ONCE(0x06),
    RIGHT_TAP_TWICE(0x07),
    RIGHT_TAP_3_TIMES(0x08),
    RIGHT_HOLD_1_SEC(0x09),
    RIGHT_HOLD_2_SEC(0x0A),
    RIGHT_HOLD_5_SEC(0x0B);
    companion object {
        fun valueOf(value: Int): GestureStatus? {
            for (item in values()) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
