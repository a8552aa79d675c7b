/*
 * Supplies the default CustomType through a composition local and declares three single-weight
 * font families from bundled font resources. The CustomType defaults use SansSerif rather than
 * these families.
 */
@file:JvmName("CustomTypeKt")

package com.teltario.armourycrate.asusheadsetlibrary_ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.teltario.armourycrate.asusheadsetlibrary_ui.R

val LocalTypography = staticCompositionLocalOf { CustomType() }

val Roboto = FontFamily(
    Font(R.font.roboto_regular)
)

val Segoe_UI = FontFamily(
    Font(R.font.segoe_ui_regular)
)

val SF_Pro = FontFamily(
    Font(R.font.sf_pro_display_regular)
)
