/*
 * Defines the Typography that ArmouryCrateAndroidTheme passes to MaterialTheme. Only bodyLarge and
 * bodySmall are set here, and the other styles keep Material 3 defaults.
 */
package com.teltario.rog.libroguicore.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * ROGColorScheme.textPrimary is read once, when this top-level val is first initialized. Later
 * ROGColorScheme.setDark calls do not change these styles.
 */
val Typography = Typography(
    bodyLarge = TextStyle(
        color = ROGColorScheme.textPrimary,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        fontSize = 14.sp,
        letterSpacing = 0.5.sp,
        lineHeight = 14.6.sp
    ),
    bodySmall = TextStyle(
        fontWeight = FontWeight.Normal,
        color = ROGColorScheme.textPrimary,
        fontFamily = FontFamily.Default,
        fontSize = 16.sp,
        letterSpacing = 0.5.sp,
        lineHeight = 16.sp
    )
)
