/*
 * Gesture kinds: a tap, or a hold of one or three seconds.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

enum class Gesture {
    TAP,
    HOLD_1S,
    HOLD_3S
}
