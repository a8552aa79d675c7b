/*
 * Maps voice prompt language codes 0x00 to 0x02 to entries; valueOf(Int) scans values() on each
 * call and returns null when nothing matches.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class VPLanguageStatus(val value: Int) {
    TONE(0x00),
    ENGLISH(0x01),
    CHINESE(0x02),
    ;

    companion object {
        fun valueOf(value: Int): VPLanguageStatus? {
            for (item in values()) {
                if (item.value == value) {
                    return item
                }
            }
            return null
        }
    }
}
