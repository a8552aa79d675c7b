/*
 * Pairs each equalizer preset with a stored ID and a spinner position. CUSTOMIZE is stored as 10
 * but sits at position 8, and both lookups return null for unknown IDs.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

enum class EqualizerProfile (val uniqueID: Int, val spinnerID: Int ){
    CLASSIC(0, 0),
    DEFAULT(1, 1),
    HIP_POP(2, 2),
    JAZZ(3, 3),
    METAL(4, 4),
    TECHNO(5, 5),
    ROCK(6, 6),
    VOCAL(7, 7),
    CUSTOMIZE(10, 8);
    companion object {
        fun fromUniqueID(id: Int) = values().find { it.uniqueID == id }
        fun fromSpinnerID(id: Int) = values().find { it.spinnerID == id }
    }
}
