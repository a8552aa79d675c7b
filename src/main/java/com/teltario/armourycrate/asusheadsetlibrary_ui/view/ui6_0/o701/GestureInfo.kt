/*
 * Holds the actions assigned to one gesture on one side.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

internal class GestureInfo (
    val gesture: GestureType,
    val side: Side,
    val action: List<GestureAction>
)
