/*
 * Names QTIL feature codes, some of which share a value: 0x12 serves both GET_INFO constants, and
 * 0x51 serves SAVE_DEVICE_V1 and SET_INFO_V2.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class QTILFeature(val value: Int) {
    GET_INFO_V1(0x12),
    SET_INFO_V1(0x41),
    SET_FLASH_V1(0x50),
    SAVE_DEVICE_V1(0x51),
    MULTI_POINT_V1(0x71),
    GET_INFO_V2(0x12),
    SET_INFO_V2(0x51),
    NOTIFICATION_V2(0x22);

    companion object {
        val values = values()
        /**
         * Stops at the first match in declaration order, so 0x12 always yields GET_INFO_V1 and
         * 0x51 always yields SAVE_DEVICE_V1.
         */
        fun valueOf(value: Int): QTILFeature? {
            var feature: QTILFeature? = null
            for (f in values) {
                if (f.value == value) {
                    feature = f
                    break
                }
            }
            return feature
        }
    }
}
