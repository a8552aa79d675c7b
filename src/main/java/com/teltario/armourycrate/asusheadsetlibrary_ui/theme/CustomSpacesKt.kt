/*
 * Composition local giving default CustomSpaces when no provider overrides it.
 */
@file:JvmName("CustomSpacesKt")

package com.teltario.armourycrate.asusheadsetlibrary_ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalSpaces = staticCompositionLocalOf { CustomSpaces() }
