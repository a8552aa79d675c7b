/*
 * Maps 0 and 1 to the two constants; any other integer makes valueOf return null.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class EQStatus(val value:Int) {
    OFF(0),NO(1);

    companion object {
        val values = values()

        fun valueOf(value: Int): EQStatus? {
            return values.find {
                it.value == value
            }
        }
    }
}
