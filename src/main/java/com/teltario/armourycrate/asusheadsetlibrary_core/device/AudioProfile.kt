package com.teltario.armourycrate.asusheadsetlibrary_core.device

/**
 * Audio profile.
 *
 * @property [uniqueID] Unique ID for each audio profile.
 * @property [spinnerID] Spinner ID for UI.
 */
enum class AudioProfile(
    val uniqueID: Int,
    val spinnerID: Int
) {
    /**
     * Both IDs currently match, so either lookup returns the same constant for 0 to 8.
     */
    FLAT(0, 0),
    FPS(1, 1),
    MOVIE(2, 2),
    RACING(3, 3),
    RPG(4, 4),
    CUSTOMIZE(5, 5),
    COMMUNICATION(6, 6),
    GAMING(7, 7),
    MUSIC(8, 8);

    companion object {
        /**
         * Returns null when no profile has this uniqueID, such as 9 or -1; callers must handle the
         * null.
         */
        fun fromUniqueID(id: Int) = values().firstOrNull { it.uniqueID == id }
        fun fromSpinnerID(id: Int) = values().firstOrNull { it.spinnerID == id }
    }
}
