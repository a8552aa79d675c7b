/*
 * Composition local for CustomColors, defaulting to lightColors() when none is provided.
 */
@file:JvmName("CustomColorsKt")

package com.teltario.armourycrate.asusheadsetlibrary_ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalColors = staticCompositionLocalOf<CustomColors> { lightColors() }
