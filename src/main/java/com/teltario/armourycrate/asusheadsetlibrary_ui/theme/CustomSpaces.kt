/*
 * Spacing scale in dp: 4, 8 and 16 double at each step, then 24.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class CustomSpaces(
    val small: Dp = 4.dp,
    val medium: Dp = 8.dp,
    val large: Dp = 16.dp,
    val extraLarge: Dp = 24.dp
)
