/*
 * Maps the codes 0x00 to 0x03 to ANC levels; valueOf(Int) scans the cached entries linearly and
 * returns null for any other code, such as 0x04.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class ANCLevelStatus(val value: Int) {
    AUTO(0x00),
    LOW(0x01),
    MEDIUM(0x02),
    HIGH(0x03);
    companion object {
        val values = ANCLevelStatus.values()
        fun valueOf(value: Int): ANCLevelStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
