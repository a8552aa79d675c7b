/*
 * Tap counts and hold patterns that GestureInfo pairs with a side.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

enum class GestureType {
    TAP_ONCE,
    TAP_TWICE,
    TAP_3_TIMES,
    HOLD_3S,
    TAP_HOLD_1S
}
