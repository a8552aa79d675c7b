/*
 * Maps integer codes to A2DP codec states; valueOf(Int) scans the cached entries and returns null
 * for unmatched codes such as 0x03.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

enum class A2DPInformationStatus(val value: Int) {
    SBC(0x00),
    AAC(0x01),
    LDAC(0x02),
    NO(0xFF);
    companion object {
        val values = values()
        fun valueOf(value: Int): A2DPInformationStatus? {
            for (item in values) {
                if (item.value == value)
                    return item
            }
            return null
        }
    }
}
