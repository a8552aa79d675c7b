package com.teltario.rog.libroguicore.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Contract every theme palette implements. Each property added here must be given by every
 * implementation and also exposed through ROGColorScheme, which forwards by name; the drawer,
 * sidebar and radial-background colors are derived there and have no entry here.
 */
interface ROGColors {
    val backgroundPrimary: Color
    val backgroundSecondary: Color

    /**
     * Numbered ramps from 10 to 100 in steps of 10; the scheme forwards each step as is.
     */
    val bG10: Color
    val bG20: Color
    val bG30: Color
    val bG40: Color
    val bG50: Color
    val bG60: Color
    val bG70: Color
    val bG80: Color
    val bG90: Color
    val bG100: Color

    val basic10: Color
    val basic20: Color
    val basic30: Color
    val basic40: Color
    val basic50: Color
    val basic60: Color
    val basic70: Color
    val basic80: Color
    val basic90: Color
    val basic100: Color

    val cardPrimary: Color
    val cardSecondary: Color

    val controlPrimary: Color
    val controlSecondary: Color
    val controlTertiary: Color
    val controlNature: Color
    val controlQuaternary: Color
    val controlDarkPrimary: Color
    val controlDisablePrimary: Color
    val controlDisableSecondary: Color
    val controlFocusPrimary: Color

    val linearGradientStart: Color
    val linearGradientEnd: Color

    val rOGPrimary: Color
    val rOGPrimary60: Color
    val rOGPrimary30: Color
    val rOGSecondary: Color
    val rOGSecondary60: Color
    val rOGSecondary30: Color

    val textPrimary: Color
    val textSubTitlePrimary: Color
    val textPrimaryPressing: Color
    val textDisablePrimary: Color
    val textHighlightText: Color
    val textErrorPrimary: Color
    val indicatorNormal: Color
    val indicatorBackground: Color

    val textIconPrimary: Color
    val textIconSecondary: Color
    val textIconInverse: Color

    /**
     * Per-state colors for card list items: normal, hover, press and disabled. Boarder has no
     * disabled entry, so callers for that state must pick another color.
     */
    val cardListSurfaceNormal: Color
    val cardListSurfaceHover: Color
    val cardListSurfacePress: Color
    val cardListSurfaceDisabled: Color
    val cardListLineNormal: Color
    val cardListLineHover: Color
    val cardListLinePress: Color
    val cardListLineDisabled: Color
    val cardListHaloNormal: Color
    val cardListHaloHover: Color
    val cardListHaloPress: Color
    val cardListHaloDisabled: Color
    val cardListBoarderNormal: Color
    val cardListBoarderHover: Color
    val cardListBoarderPress: Color
    val cardListExpandSurface: Color
    val cardListTitleSurface: Color
    val cardListTitleBorder: Color
    val cardListDivider: Color

    val statesPrimaryNormal: Color
    val statesPrimaryHover: Color
    val statesPrimaryPress: Color
    val statesPrimaryDisabled: Color
    val sliderButtonBorder: Color
    val sliderButtonSurfaceNormal: Color
    val sliderButtonDecoNormal: Color
    /**
     * Three stops of the slider gradient, in order start, mid, end.
     */
    val linearGradientSliderStart: Color
    val linearGradientSliderMid: Color
    val linearGradientSliderEnd: Color
    val badge7: Color
    val segmentedSelectedSurfaceNormal: Color

}
