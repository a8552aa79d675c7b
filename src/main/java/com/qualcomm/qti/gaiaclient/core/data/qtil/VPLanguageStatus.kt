/*
 * Maps codes 0 to 2 onto constants, 0 being TONE; valueOf returns null for other codes.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class VPLanguageStatus(val value:Int) {
    TONE(0),ENGLISH(1),CHINESE(2);

    companion object {
        val values = values()

        fun valueOf(value: Int): VPLanguageStatus? {
            return values.find {
                it.value == value
            }
        }
    }
}
