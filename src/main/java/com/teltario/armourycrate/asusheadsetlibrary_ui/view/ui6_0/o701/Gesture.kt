/*
 * Names two gesture kinds: a tap and a three-second hold.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

enum class Gesture {
    TAP,
    HOLD_3S
}
