/*
 * Holds one active ROGColors palette in a singleton and exposes each theme color as a getter that
 * reads that palette when called, so no color is cached and reads made after a theme switch return
 * the new values. The palette is switched only by the isDark setter, reached directly or through
 * setDark, which replaces the whole palette with a new dark or light instance. A few getters, such
 * as the drawer item gradient, the sidebar divider and the radial background, choose a value per
 * theme themselves instead of just forwarding to the palette.
 */
package com.teltario.rog.libroguicore.ui.theme

import androidx.compose.ui.graphics.Color

object ROGColorScheme {
    /**
     * Starts as the dark palette so it agrees with the default isDark of true; after that the
     * isDark setter keeps the two in step.
     */
    private var colors: ROGColors = ROGColorDarkTheme()

    var isDark: Boolean = true
        set(value) {
            // Builds a new palette object on every assignment, even when the value is unchanged,
            // and updates colors before the backing field.
            colors = if (value) ROGColorDarkTheme() else ROGColorLightTheme()
            field = value
        }

    // The function forms some callers use for isDark.
    @JvmName("isDarkTheme")
    fun isDark(): Boolean = isDark

    /**
     * A Kotlin property named isDark already compiles to the JVM methods isDark() and
     * setDark(boolean), so these functions would clash with them; JvmName publishes them as
     * isDarkTheme and setDarkTheme instead.
     */
    @JvmName("setDarkTheme")
    fun setDark(dark: Boolean) {
        // Assigns through the property so that its custom setter runs and the palette is swapped,
        // not just the flag.
        isDark = dark
    }

    /**
     * Each getter like this one has no backing field and forwards to whichever palette is current
     * at the moment of the call.
     */
    val backgroundPrimary: Color
        get() = colors.BackgroundPrimary

    val backgroundSecondary: Color
        get() = colors.BackgroundSecondary

    val bG10: Color
        get() = colors.BG10

    val bG20: Color
        get() = colors.BG20

    val bG30: Color
        get() = colors.BG30

    val bG40: Color
        get() = colors.BG40

    val bG50: Color
        get() = colors.BG50

    val BG60: Color
        get() = colors.BG60

    val BG70: Color
        get() = colors.BG70

    val bG80: Color
        get() = colors.BG80

    val bG90: Color
        get() = colors.BG90

    val BG100: Color
        get() = colors.BG100

    val basic10: Color
        get() = colors.Basic10

    val basic20: Color
        get() = colors.Basic20

    val basic30: Color
        get() = colors.Basic30

    val basic40: Color
        get() = colors.Basic40

    val basic50: Color
        get() = colors.Basic50

    val basic60: Color
        get() = colors.Basic60

    val basic70: Color
        get() = colors.Basic70

    val basic80: Color
        get() = colors.Basic80

    val basic90: Color
        get() = colors.Basic90

    val basic100: Color
        get() = colors.Basic100

    val cardPrimary: Color
        get() = colors.CardPrimary

    val cardSecondary: Color
        get() = colors.CardSecondary

    val controlPrimary: Color
        get() = colors.ControlPrimary

    val controlSecondary: Color
        get() = colors.ControlSecondary

    val controlTertiary: Color
        get() = colors.ControlTertiary

    val controlNature: Color
        get() = colors.ControlNature

    val controlQuaternary: Color
        get() = colors.ControlQuaternary

    val controlDarkPrimary: Color
        get() = colors.ControlDarkPrimary

    val controlDisablePrimary: Color
        get() = colors.ControlDisablePrimary

    val controlDisableSecondary: Color
        get() = colors.ControlDisableSecondary

    val controlFocusPrimary: Color
        get() = colors.ControlFocusPrimary

    val linearGradientStart: Color
        get() = colors.LinearGradientStart

    val linearGradientEnd: Color
        get() = colors.LinearGradientEnd

    /**
     * In dark mode this returns a fixed ARGB literal that ignores the palette; in light mode the
     * drawer item gradient starts where the general linear gradient does.
     */
    val linearGradientDrawerItemStart: Color
        get() = if (isDark) Color(0x48FF1929) else colors.LinearGradientStart

    /**
     * Dark mode ends the drawer item gradient on the primary background instead of on the
     * palette's gradient end; light mode uses the regular gradient end.
     */
    val linearGradientDrawerItemEnd: Color
        get() = if (isDark) colors.BackgroundPrimary else colors.LinearGradientEnd

    /**
     * Uses a different palette member per theme: ROGPrimary when dark, ROGSecondary30 when light.
     */
    val sidebarDivider: Color
        get() = if (isDark) colors.ROGPrimary else colors.ROGSecondary30

    val ROGPrimary: Color
        get() = colors.ROGPrimary

    val ROGPrimary60: Color
        get() = colors.ROGPrimary60

    val ROGPrimary30: Color
        get() = colors.ROGPrimary30

    val rOGSecondary: Color
        get() = colors.ROGSecondary

    val rOGSecondary60: Color
        get() = colors.ROGSecondary60

    val rOGSecondary30: Color
        get() = colors.ROGSecondary30

    /**
     * Color.copy keeps the red, green and blue of ROGPrimary60 and replaces only its alpha, so in
     * dark mode the result is that color at 10% opacity whatever its own alpha was; light mode
     * returns the plain primary background.
     */
    val radialGradientBG: Color
        get() = if (isDark) colors.ROGPrimary60.copy(alpha = 0.1f) else colors.BackgroundPrimary

    val textPrimary: Color
        get() = colors.TextPrimary


    val textSubTitlePrimary: Color
        get() = colors.TextSubTitlePrimary

    val TextPrimaryPressing: Color
        get() = colors.TextPrimaryPressing

    val textDisablePrimary: Color
        get() = colors.TextDisablePrimary

    val textHighlightText: Color
        get() = colors.TextHighlightText


    val textErrorPrimary: Color
        get() = colors.TextErrorPrimary


    val indicatorNormal: Color
        get() = colors.IndicatorNormal

    val indicatorBackground: Color
        get() = colors.IndicatorBackground


    val textIconPrimary: Color
        get() = colors.TextIconPrimary

    val textIconSecondary: Color
        get() = colors.TextIconSecondary

    val textIconInverse: Color
        get() = colors.TextIconInverse

    val cardListSurfaceNormal: Color
        get() = colors.CardListSurfaceNormal

    val cardListSurfaceHover: Color
        get() = colors.CardListSurfaceHover

    val cardListSurfacePress: Color
        get() = colors.CardListSurfacePress

    val cardListSurfaceDisabled: Color
        get() = colors.CardListSurfaceDisabled

    val cardListLineNormal: Color
        get() = colors.CardListLineNormal

    val cardListLineHover: Color
        get() = colors.CardListLineHover

    val cardListLinePress: Color
        get() = colors.CardListLinePress

    val cardListLineDisabled: Color
        get() = colors.CardListLineDisabled

    val cardListHaloNormal: Color
        get() = colors.CardListHaloNormal

    val cardListHaloHover: Color
        get() = colors.CardListHaloHover

    val cardListHaloPress: Color
        get() = colors.CardListHaloPress

    val cardListHaloDisabled: Color
        get() = colors.CardListHaloDisabled

    val cardListBoarderNormal: Color
        get() = colors.CardListBoarderNormal

    val cardListBoarderHover: Color
        get() = colors.CardListBoarderHover

    val cardListBoarderPress: Color
        get() = colors.CardListBoarderPress

    val cardListExpandSurface: Color
        get() = colors.CardListExpandSurface

    val cardListTitleSurface: Color
        get() = colors.CardListTitleSurface

    val cardListTitleBorder: Color
        get() = colors.CardListTitleBorder

    val cardListDivider: Color
        get() = colors.CardListDivider

    /**
     * The four states getters map one palette entry per interaction state: normal, hover, press
     * and disabled.
     */
    val statesPrimaryNormal: Color
        get() = colors.StatesPrimaryNormal

    val statesPrimaryHover: Color
        get() = colors.StatesPrimaryHover

    val statesPrimaryPress: Color
        get() = colors.StatesPrimaryPress

    val statesPrimaryDisabled: Color
        get() = colors.StatesPrimaryDisabled

    val sliderButtonBorder: Color
        get() = colors.SliderButtonBorder

    val sliderButtonSurfaceNormal: Color
        get() = colors.SliderButtonSurfaceNormal

    val sliderButtonDecoNormal: Color
        get() = colors.SliderButtonDecoNormal

    val linearGradientSliderStart: Color
        get() = colors.LinearGradientSliderStart

    val linearGradientSliderMid: Color
        get() = colors.LinearGradientSliderMid

    val linearGradientSliderEnd: Color
        get() = colors.LinearGradientSliderEnd

    val badge7: Color
        get() = colors.Badge7

    /**
     * A color added to ROGColors cannot be reached through the scheme until it gets its own
     * forwarding getter like this one.
     */
    val segmentedSelectedSurfaceNormal: Color
        get() = colors.SegmentedSelectedSurfaceNormal


}
