/*
 * Distinguishes tap counts from one to four and a three-second hold.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

enum class GestureType {
    TAP_ONCE,
    TAP_TWICE,
    TAP_3_TIMES,
    TAP_4_TIMES,
    HOLD_3S
}
