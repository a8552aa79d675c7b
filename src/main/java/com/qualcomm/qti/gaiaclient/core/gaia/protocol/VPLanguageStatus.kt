/*
 * Maps language codes (0x00 tone, 0x01 English, 0x02 Chinese) to constants. valueOf returns the
 * first matching entry, or null when none matches.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class VPLanguageStatus(val value: Int) {
    TONE(0x00),
    ENGLISH(0x01),
    CHINESE(0x02);

    companion object {
        fun valueOf(value: Int): VPLanguageStatus? {
            for (status in entries.toTypedArray()) {
                if (status.value == value)
                    return status
            }
            return null
        }
    }
}
