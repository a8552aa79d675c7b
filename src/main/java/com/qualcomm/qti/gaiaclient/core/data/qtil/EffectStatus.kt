/*
 * Maps effect codes 0x01 to 0x04 onto constants; 0 and anything above 4 make valueOf return null.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class EffectStatus(val value: Int) {
    STATIC(0x01), BREATHING(0x02), STROBING(0x03), COLOR_CYCLE(0x04);

    companion object {
        val values = values()

        fun valueOf(value: Int): EffectStatus? {
            return values.find {
                it.value == value
            }
        }
    }
}
