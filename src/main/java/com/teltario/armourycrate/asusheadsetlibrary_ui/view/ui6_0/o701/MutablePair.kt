/*
 * Pairs an Int key with a mutable state holding a Long color.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.runtime.MutableState

data class MutablePair(
    var key: Int,
    var color: MutableState<Long>
)
