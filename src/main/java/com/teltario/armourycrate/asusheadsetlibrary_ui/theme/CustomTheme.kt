/*
 * Single entry point for colours, typography and spacing, each read from its composition local so
 * the nearest provider wins; these getters work only inside composition.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object CustomTheme {
    val colors: CustomColors
        @Composable
        @ReadOnlyComposable
        get() = LocalColors.current

    val typography: CustomType
        @Composable
        @ReadOnlyComposable
        get() = LocalTypography.current

    val spaces: CustomSpaces
        @Composable
        @ReadOnlyComposable
        get() = LocalSpaces.current
}
