/*
 * Pairs a gesture type with a list of side-and-action pairs, empty unless given.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import kotlin.collections.emptyList

internal class GestureItem (
    val gesture: GestureType,
    val actionList: List<Pair<Side, GestureAction>> = emptyList()
)
