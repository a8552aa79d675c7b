/*
 * Maps 0x00 and 0x01 to the proximity off and on states; valueOf(Int) returns null for any other
 * code.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class ProximityStatus(val value: Int) {
    OFF(0x00),
    ON(0x01);
    companion object {
        val values = values()
        fun valueOf(value: Int): ProximityStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
