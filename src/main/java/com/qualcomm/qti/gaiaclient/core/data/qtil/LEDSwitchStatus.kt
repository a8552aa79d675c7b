/*
 * Maps 0 and 1 to OFF and ON; valueOf returns null for any other integer.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class LEDSwitchStatus (val value:Int) {
    OFF(0),ON(1);

    companion object {
        val values = values()

        fun valueOf(value: Int): LEDSwitchStatus? {
            return values.find {
                it.value == value
            }
        }
    }
}
