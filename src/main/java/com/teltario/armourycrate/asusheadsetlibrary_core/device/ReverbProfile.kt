/*
 * Maps integer reverb codes to profiles. fromInt returns the first constant with that value, or
 * null when none matches.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

enum class ReverbProfile(val value: Int) {
    NONE(0),
    STUDIO(1),
    THEATER(2),
    LIVE(3);

    companion object {
        fun fromInt(value: Int): ReverbProfile? =
                values().find {
                    it.value == value
                }
    }
}
