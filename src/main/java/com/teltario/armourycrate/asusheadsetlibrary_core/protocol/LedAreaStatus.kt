/*
 * Maps LED area codes 0x00 to 0x02 to area entries; valueOf(Int) returns the first match, or null
 * if there is none.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class LedAreaStatus(val value: Int) {
    All(0x00),
    ONE(0x01),
    TWO(0x02);
    companion object {
        val values = values()
        fun valueOf(value: Int): LedAreaStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
