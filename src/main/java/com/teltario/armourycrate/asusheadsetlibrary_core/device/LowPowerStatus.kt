/*
 * Lists low-power thresholds whose uniqueID and spinnerID are equal. Lookups by either code return
 * the first matching constant, or null.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

enum class LowPowerStatus(val uniqueID: Int, val spinnerID: Int) {
    PERCENTAGE_10(10, 10),
    PERCENTAGE_20(20, 20),
    PERCENTAGE_30(30, 30),
    PERCENTAGE_40(40, 40),
    PERCENTAGE_50(50, 50),
    NEVER(0, 0);

    companion object {
        fun fromUniqueID(id: Int?): LowPowerStatus? {
            for (value in LowPowerStatus.values()) {
                // A null id skips every comparison, so the result is null. NEVER is returned only
                // for an explicit 0.
                if (id != null) {
                    if (value.uniqueID == id) {
                        return value
                    }
                }
            }
            return null
        }

        /**
         * Because the two codes match for every constant, fromSpinnerID(30) and fromUniqueID(30)
         * both return PERCENTAGE_30.
         */
        fun fromSpinnerID(id: Int?): LowPowerStatus? {
            for (value in LowPowerStatus.values()) {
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
