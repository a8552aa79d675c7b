/*
 * Maps area codes 0 to 2 onto constants, 0 being All; other codes make valueOf return null.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class LEDAreaStatus(val value:Int) {

    All(0),ONE(1),TWO(2);

    companion object {
        val values = values()

        fun valueOf(value: Int): LEDAreaStatus? {
            return values.find {
                it.value == value
            }
        }
    }
}
