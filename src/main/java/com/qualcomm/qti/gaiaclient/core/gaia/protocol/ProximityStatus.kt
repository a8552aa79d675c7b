/*
 * Maps the proximity switch code (0x00 off, 0x01 on) to a constant. Both lookups return null for
 * any other code.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class ProximityStatus(val value: Int) {
    OFF(0x00), ON(0x01);

    companion object {
        val values = values()
        /**
         * Sign-extending widening means byte 0x81 becomes -127 and gives null.
         */
        fun valueOf(value: Byte): ProximityStatus? = valueOf(value.toInt())
        fun valueOf(value: Int): ProximityStatus? {
            var status: ProximityStatus? = null
            for (s in values) {
                if (s.value == value) {
                    status = s
                }
            }
            return status
        }
    }
}
