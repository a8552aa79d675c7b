/*
 * Converts lighting effects between uniqueID and spinnerID codes. Unlike the other lookups in this
 * package, both functions have a non-null return type.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

enum class LightingProfile(val uniqueID: Int, val spinnerID: Int) {
    STATIC(1, 0),
    BREATHING(2, 1),
    /**
     * The two codes differ here: COLOR_CYCLE is 4 by uniqueID but 2 by spinnerID, while STROBING
     * is 3 in both.
     */
    COLOR_CYCLE(4, 2),
    STROBING(3, 3);

    companion object {

        fun fromUniqueID(id: Int): LightingProfile {
            for (value in LightingProfile.values()) {
                if (value.uniqueID == id) {
                    return value
                }
            }
            // Unknown codes fall back to STATIC, so fromUniqueID(9) gives STATIC.
            return STATIC
        }

        fun fromSpinnerID(id: Int): LightingProfile {
            for (value in LightingProfile.values()) {
                if (value.spinnerID == id) {
                    return value
                }
            }
            return STATIC
        }
    }
}
