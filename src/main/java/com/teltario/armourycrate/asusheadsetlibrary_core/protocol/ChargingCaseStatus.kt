/*
 * Maps raw charging-case codes to states, with 0xFF as NONE; valueOf(Int) scans the cached entries
 * and returns null for unlisted codes.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class ChargingCaseStatus(val value: Int) {
    NOT_CHARGED(0x00),
    CHARGED(0x01),
    NONE(0xFF);
    companion object {
        val values = values()
        fun valueOf(value: Int): ChargingCaseStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
