/*
 * Pairs each idle status with a uniqueID and a spinnerID that are equal for every constant. Either
 * code can be looked up, and the lookups accept a nullable id.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

enum class IdleStatus(val uniqueID: Int, val spinnerID: Int) {
    MINUTE_2(2, 2),
    MINUTE_3(3, 3),
    MINUTE_5(5, 5),
    MINUTE_10(10, 10),
    MINUTE_15(15, 15),
    NEVER(0, 0);

    companion object {
        fun fromUniqueID(id: Int?): IdleStatus? {
            for (value in IdleStatus.values()) {
                // A null id never matches any constant, so the loop finishes and the function
                // returns null. An unknown code such as fromUniqueID(7) also returns null.
                if (id != null) {
                    if (value.uniqueID == id) {
                        return value
                    }
                }
            }
            return null
        }

        fun fromSpinnerIDID(id: Int?): IdleStatus? {
            for (value in IdleStatus.values()) {
                if (id != null) {
                    if (value.spinnerID == id) {
                        return value
                    }
                }
            }
            return null
        }
    }
}
