package com.teltario.rog.libroguicore.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Single process-wide palette holder. Every getter reads the current palette on each call, so
 * values change as soon as isDark is switched; a caller that cached a Color keeps the old theme's
 * value.
 */
object ROGColorScheme {
    /**
     * Starts on the dark palette to match isDark's initial true; the two must stay in step.
     */
    private var colors: ROGColors = ROGColorDarkTheme()

    var isDark: Boolean = true
        set(value) {
            // A fresh palette object is built on every assignment, even when the value is
            // unchanged. The palette is swapped before the field is stored, so the derived getters
            // below that test isDark and read colors can briefly see the new palette with the old
            // flag.
            colors = if (value) ROGColorDarkTheme() else ROGColorLightTheme()
            field = value
        }

    // The function forms some callers use for isDark.
    @JvmName("isDarkTheme")
    fun isDark(): Boolean = isDark

    @JvmName("setDarkTheme")
    fun setDark(dark: Boolean) {
        isDark = dark
    }

    val backgroundPrimary: Color
        get() = colors.backgroundPrimary

    val backgroundSecondary: Color
        get() = colors.backgroundSecondary

    val bG10: Color
        get() = colors.bG10

    val bG20: Color
        get() = colors.bG20

    val bG30: Color
        get() = colors.bG30

    val bG40: Color
        get() = colors.bG40

    val bG50: Color
        get() = colors.bG50

    val BG60: Color
        get() = colors.bG60

    val BG70: Color
        get() = colors.bG70

    val bG80: Color
        get() = colors.bG80

    val bG90: Color
        get() = colors.bG90

    val BG100: Color
        get() = colors.bG100

    val basic10: Color
        get() = colors.basic10

    val basic20: Color
        get() = colors.basic20

    val basic30: Color
        get() = colors.basic30

    val basic40: Color
        get() = colors.basic40

    val basic50: Color
        get() = colors.basic50

    val basic60: Color
        get() = colors.basic60

    val basic70: Color
        get() = colors.basic70

    val basic80: Color
        get() = colors.basic80

    val basic90: Color
        get() = colors.basic90

    val basic100: Color
        get() = colors.basic100

    val cardPrimary: Color
        get() = colors.cardPrimary

    val cardSecondary: Color
        get() = colors.cardSecondary

    val controlPrimary: Color
        get() = colors.controlPrimary

    val controlSecondary: Color
        get() = colors.controlSecondary

    val controlTertiary: Color
        get() = colors.controlTertiary

    val controlNature: Color
        get() = colors.controlNature

    val controlQuaternary: Color
        get() = colors.controlQuaternary

    val controlDarkPrimary: Color
        get() = colors.controlDarkPrimary

    val controlDisablePrimary: Color
        get() = colors.controlDisablePrimary

    val controlDisableSecondary: Color
        get() = colors.controlDisableSecondary

    val controlFocusPrimary: Color
        get() = colors.controlFocusPrimary

    val linearGradientStart: Color
        get() = colors.linearGradientStart

    val linearGradientEnd: Color
        get() = colors.linearGradientEnd

    /**
     * Derived colors branch on isDark instead of coming from ROGColors, so they are the only
     * places where the two themes differ in rule rather than just in value.
     */
    val linearGradientDrawerItemStart: Color
        get() = if (isDark) Color(0x48FF1929) else colors.linearGradientStart

    /**
     * In dark mode the drawer gradient fades into the page background rather than into the
     * palette's gradient end.
     */
    val linearGradientDrawerItemEnd: Color
        get() = if (isDark) colors.backgroundPrimary else colors.linearGradientEnd

    /**
     * Dark uses the full primary accent, light the 30 step of the secondary accent.
     */
    val sidebarDivider: Color
        get() = if (isDark) colors.rOGPrimary else colors.rOGSecondary30

    val ROGPrimary: Color
        get() = colors.rOGPrimary

    val ROGPrimary60: Color
        get() = colors.rOGPrimary60

    val ROGPrimary30: Color
        get() = colors.rOGPrimary30

    val rOGSecondary: Color
        get() = colors.rOGSecondary

    val rOGSecondary60: Color
        get() = colors.rOGSecondary60

    val rOGSecondary30: Color
        get() = colors.rOGSecondary30

    val radialGradientBG: Color
        get() = if (isDark) colors.rOGPrimary60.copy(alpha = 0.1f) else colors.backgroundPrimary

    val textPrimary: Color
        get() = colors.textPrimary


    val textSubTitlePrimary: Color
        get() = colors.textSubTitlePrimary

    val TextPrimaryPressing: Color
        get() = colors.textPrimaryPressing

    val textDisablePrimary: Color
        get() = colors.textDisablePrimary

    val textHighlightText: Color
        get() = colors.textHighlightText


    val textErrorPrimary: Color
        get() = colors.textErrorPrimary


    val indicatorNormal: Color
        get() = colors.indicatorNormal

    val indicatorBackground: Color
        get() = colors.indicatorBackground


    val textIconPrimary: Color
        get() = colors.textIconPrimary

    val textIconSecondary: Color
        get() = colors.textIconSecondary

    val textIconInverse: Color
        get() = colors.textIconInverse

    val cardListSurfaceNormal: Color
        get() = colors.cardListSurfaceNormal

    val cardListSurfaceHover: Color
        get() = colors.cardListSurfaceHover

    val cardListSurfacePress: Color
        get() = colors.cardListSurfacePress

    val cardListSurfaceDisabled: Color
        get() = colors.cardListSurfaceDisabled

    val cardListLineNormal: Color
        get() = colors.cardListLineNormal

    val cardListLineHover: Color
        get() = colors.cardListLineHover

    val cardListLinePress: Color
        get() = colors.cardListLinePress

    val cardListLineDisabled: Color
        get() = colors.cardListLineDisabled

    val cardListHaloNormal: Color
        get() = colors.cardListHaloNormal

    val cardListHaloHover: Color
        get() = colors.cardListHaloHover

    val cardListHaloPress: Color
        get() = colors.cardListHaloPress

    val cardListHaloDisabled: Color
        get() = colors.cardListHaloDisabled

    val cardListBoarderNormal: Color
        get() = colors.cardListBoarderNormal

    val cardListBoarderHover: Color
        get() = colors.cardListBoarderHover

    val cardListBoarderPress: Color
        get() = colors.cardListBoarderPress

    val cardListExpandSurface: Color
        get() = colors.cardListExpandSurface

    val cardListTitleSurface: Color
        get() = colors.cardListTitleSurface

    val cardListTitleBorder: Color
        get() = colors.cardListTitleBorder

    val cardListDivider: Color
        get() = colors.cardListDivider

    val statesPrimaryNormal: Color
        get() = colors.statesPrimaryNormal

    val statesPrimaryHover: Color
        get() = colors.statesPrimaryHover

    val statesPrimaryPress: Color
        get() = colors.statesPrimaryPress

    val statesPrimaryDisabled: Color
        get() = colors.statesPrimaryDisabled

    val sliderButtonBorder: Color
        get() = colors.sliderButtonBorder

    val sliderButtonSurfaceNormal: Color
        get() = colors.sliderButtonSurfaceNormal

    val sliderButtonDecoNormal: Color
        get() = colors.sliderButtonDecoNormal

    val linearGradientSliderStart: Color
        get() = colors.linearGradientSliderStart

    val linearGradientSliderMid: Color
        get() = colors.linearGradientSliderMid

    val linearGradientSliderEnd: Color
        get() = colors.linearGradientSliderEnd

    val badge7: Color
        get() = colors.badge7

    val segmentedSelectedSurfaceNormal: Color
        get() = colors.segmentedSelectedSurfaceNormal


}
