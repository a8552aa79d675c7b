/*
 * Maps LED effect codes to effects starting at 0x01, so valueOf(Int) returns null for 0x00 and for
 * any code above 0x04.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class LedEffectStatus(val value: Int) {
    STATIC(0x01),
    BREATHING(0x02),
    STROBING(0x03),
    COLOR_CYCLE(0x04);
    companion object {
        val values = values()
        fun valueOf(value: Int): LedEffectStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
