package com.teltario.armourycrate.asusheadsetlibrary_core.device

/**
 * uniqueID is the idle time in minutes, with NEVER as 0. spinnerID is a zero-based list position,
 * running 0 to 5 in declaration order.
 */
enum class IdleModeProfile(val uniqueID: Int, val spinnerID: Int) {
    TWO(2, 0L.toInt()),
    THREE(3, 1L.toInt()),
    FIVE(5, 2L.toInt()),
    TEN(10, 3L.toInt()),
    FIFTEEN(15, 4L.toInt()),
    NEVER(0, 5L.toInt());

    companion object {
        /**
         * Returns null for an unknown minute value, for example 7.
         */
        fun fromUniqueID(id: Int): IdleModeProfile? {
            for (value in IdleModeProfile.values()) {
                if (value.uniqueID == id) {
                    return value
                }
            }
            return null
        }

        fun fromSpinnerID(id: Int): IdleModeProfile? {
            for (value in IdleModeProfile.values()) {
                if (value.spinnerID == id) {
                    return value
                }
            }
            return null
        }
    }
}
