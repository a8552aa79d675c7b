/*
 * Maps the codes 0x00 to 0x02 to ANC modes; valueOf(Int) returns the first entry with a matching
 * code, or null otherwise.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class ANCModeStatus(val value: Int) {
    OFF(0x00),
    ANC(0x01),
    AMBIENT(0x02);
    companion object {
        val values = values()
        fun valueOf(value: Int): ANCModeStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
