/*
 * Maps the phantom bass switch code (0x00 off, 0x01 on) to a constant. valueOf scans all constants
 * and returns null for any other code.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

enum class PhantomBassStatus(val value: Int) {
    OFF(0x00), ON(0x01);

    companion object {
        val values = values()
        fun valueOf(value: Int): PhantomBassStatus? {
            var status: PhantomBassStatus? = null
            for (s in values) {
                if (s.value == value) {
                    status = s
                }
            }
            return status
        }
    }
}
