/*
 * Maps mode codes 0 to 2 onto constants; valueOf returns null for any other code, such as 3.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class ANCModeStatus(val value: Int) {
    OFF(0), ANC(1), AMBIENT(2);

    companion object {
        val values = values()

        fun valueOf(value: Int): ANCModeStatus? {
            return values.find {
                it.value == value
            }
        }
    }


}
