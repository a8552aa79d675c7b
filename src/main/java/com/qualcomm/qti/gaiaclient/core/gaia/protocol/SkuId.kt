/*
 * Maps the SKU code (0x00 black, 0x01 white) to a constant. valueOf returns null for any other
 * code.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class SkuId(val value: Int) {
    BLACK(0x00), WHITE(0x01);

    companion object {
        val values = values()
        fun valueOf(value: Int): SkuId? {
            var id: SkuId? = null
            for (i in values) {
                if (i.value == value) {
                    id = i
                }
            }
            return id
        }
    }
}
