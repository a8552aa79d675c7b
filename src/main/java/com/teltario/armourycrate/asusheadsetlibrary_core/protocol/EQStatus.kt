/*
 * Maps 0x00 and 0x01 to the EQ off and on states; valueOf(Int) returns null for any other code.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class EQStatus(val value: Int) {
    OFF(0x00),
    ON(0x01);
    companion object {
        val values = values()
        fun valueOf(value: Int): EQStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
