/*
 * Lists the integer codes for five QTILFeature entries; valueOf(Int) scans the cached entries and
 * returns the matching entry, or null for an unknown code such as 0x00.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class QTILFeature(val value: Int) {
    GET_INFO(0x12),
    SET_INFO(0x41),
    SET_FLASH(0x50),
    SAVE_DEVICE(0x51),
    MULTI_POINT(0x71);
    companion object {
        val values = values()
        fun valueOf(value: Int): QTILFeature? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
