/*
 * Names the three battery sources a view can pick, one value per part.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

/**
 * Which part of the earbuds a battery view shows.
 */
enum class Earbud {
    LEFT,
    RIGHT,
    CASE
}
