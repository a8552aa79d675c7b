/*
 * Holds the chosen lighting profile plus one default Mode for each LightingProfile value.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

data class Effect(
    var effectMode: LightingProfile = LightingProfile.COLOR_CYCLE,
    var modes: ArrayList<Mode> = ArrayList(LightingProfile.values().map { Mode() })
)
