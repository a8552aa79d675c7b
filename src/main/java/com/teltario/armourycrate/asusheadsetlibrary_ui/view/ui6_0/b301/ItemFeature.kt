/*
 * Describes a feature entry: name, icon painter, route string and whether a badge shows.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.ui.graphics.painter.Painter

class ItemFeature(val name: String, val icon: Painter, val route: String, val showBadge: Boolean)
