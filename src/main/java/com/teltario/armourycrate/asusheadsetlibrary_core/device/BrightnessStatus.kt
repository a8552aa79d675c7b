/*
 * Maps brightness percentages to integer codes and looks them up from those codes. Every entry has
 * equal uniqueID and spinnerID values, so either lookup finds the same entry.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

enum class BrightnessStatus(val uniqueID: Int, val spinnerID: Int) {
    PERCENTAGE_0(0, 0),
    PERCENTAGE_10(0x0A, 0x0A),
    PERCENTAGE_20(0x14, 0x14),
    PERCENTAGE_25(0x19, 0x19),
    PERCENTAGE_30(0x1E, 0x1E),
    PERCENTAGE_40(0x28, 0x28),
    PERCENTAGE_50(0x32, 0x32),
    PERCENTAGE_60(0x3C, 0x3C),
    PERCENTAGE_70(0x46, 0x46),
    PERCENTAGE_75(0x4B, 0x4B),
    PERCENTAGE_80(0x50, 0x50),
    PERCENTAGE_90(0x5A, 0x5A),
    PERCENTAGE_100(0x64, 0x64);

    companion object {
        /**
         * Scans the entries in declaration order and returns the first whose uniqueID matches. A
         * null argument or an unlisted code, such as 15, returns null.
         */
        fun fromUniqueID(uniqueID: Int?): BrightnessStatus? {
            BrightnessStatus.values().forEach {
                if (it.uniqueID == uniqueID) return it
            }
            return null
        }

        /**
         * Works the same way on spinnerID. Because both columns hold equal values, it returns what
         * fromUniqueID would return for the same number.
         */
        fun fromSpinnerIDID(spinnerID: Int?): BrightnessStatus? {
            BrightnessStatus.values().forEach {
                if (it.spinnerID == spinnerID) return it
            }
            return null
        }
    }
}
