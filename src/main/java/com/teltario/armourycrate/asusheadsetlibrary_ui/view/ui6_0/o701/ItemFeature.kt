/*
 * Holds a feature entry's label, icon, route and badge flag.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.ui.graphics.painter.Painter

class ItemFeature(
    val name :String,
    val icon :Painter,
    val route :String,
    val showBadge : Boolean,
)
