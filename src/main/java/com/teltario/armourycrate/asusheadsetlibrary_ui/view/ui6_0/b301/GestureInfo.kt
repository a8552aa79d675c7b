/*
 * Links one gesture type and side to its list of actions.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

internal class GestureInfo(val gesture: GestureType, val side: Side, val actions: List<GestureAction>)
