/*
 * Maps feature codes such as 0x12 and 0x71 onto constants; valueOf returns null for a code not
 * listed.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class QTILFeature(
    val value: Int
) {
    GET_INFO(0x12),
    SET_INFO(0x41),
    SET_FLASH(0x50),
    SAVE_DEVICE(0x51),
    MULTI_POINT(0x71);

    companion object {
        val values = values()

        fun valueOf(value: Int): QTILFeature? {
            return values.find {
                it.value == value
            }
        }
    }
}
