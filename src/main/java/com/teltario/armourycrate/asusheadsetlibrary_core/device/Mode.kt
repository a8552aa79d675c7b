/*
 * Holds a lighting mode's state: four opaque black colour ints by default, a custom flag, and
 * effectPointer, which starts at 0.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.graphics.Color

data class Mode(
    var customColors: ArrayList<Int> = arrayListOf(
        Color.argb(255, 0, 0, 0),
        Color.argb(255, 0, 0, 0),
        Color.argb(255, 0, 0, 0),
        Color.argb(255, 0, 0, 0)
    ),
    var isCustom: Boolean = false,
    var effectPointer: Int = 0
)
