/*
 * Maps 0x00 and 0x01 to the gesture mode off and on states; valueOf(Int) scans the cached entries
 * and returns null otherwise.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class GestureModeStatus(val value: Int) {
    OFF(0x00),
    ON(0x01);
    companion object {
        val values = GestureModeStatus.values()
        fun valueOf(value: Int): GestureModeStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
