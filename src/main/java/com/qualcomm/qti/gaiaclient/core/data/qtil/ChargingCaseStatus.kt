/*
 * Maps charging codes 0, 1 and 0xFF onto constants; valueOf returns null for every other code.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class ChargingCaseStatus(val value: Int) {
    NOT_CHARGED(0), CHARGED(1), NONE(0xFF);

    companion object {
        val values = values()

        fun valueOf(value: Int): ChargingCaseStatus? {
            return values.find {
                it.value == value
            }
        }
    }
}
