/*
 * Maps an on/off flag, 0 or 1, to a constant; valueOf gives null for any other integer.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class AdaptiveANCStatus(val value: Int) {
    OFF(0), ON(1);

    companion object {
        val values = values()

        fun valueOf(value: Int): AdaptiveANCStatus? {
            return values.find {
                it.value == value
            }
        }
    }
}
