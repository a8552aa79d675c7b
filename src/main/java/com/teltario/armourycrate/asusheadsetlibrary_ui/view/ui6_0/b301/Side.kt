/*
 * Which side a gesture applies to: left, right or both.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

enum class Side {
    LEFT,
    RIGHT,
    BOTH
}
