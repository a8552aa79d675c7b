/*
 * Converts idle modes between their two integer codes, uniqueID and spinnerID, in either
 * direction. Each lookup scans the constants in declaration order and returns null when nothing
 * matches.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

enum class IdleModeProfile(val uniqueID: Int, val spinnerID: Int) {
    TWO(2, 0),
    THREE(3, 1),
    FIVE(5, 2),
    TEN(10, 3),
    FIFTEEN(15, 4),
    /**
     * NEVER has uniqueID 0 but spinnerID 5, the last position, so a value in one code cannot be
     * passed to the other lookup.
     */
    NEVER(0, 5);

    companion object {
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
