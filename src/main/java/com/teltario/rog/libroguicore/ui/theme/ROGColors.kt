/*
 * Declares the full set of named colors that a theme palette must supply. ROGColorScheme keeps one
 * instance typed as this interface, either ROGColorDarkTheme or ROGColorLightTheme, and forwards
 * its getters to these members. Adding a member here means that every implementation has to
 * provide it.
 */
package com.teltario.rog.libroguicore.ui.theme

import androidx.compose.ui.graphics.Color

interface ROGColors {
    /**
     * BackgroundPrimary is also read by the scheme's own logic: it ends the dark drawer item
     * gradient and serves as the light radial background.
     */
    val BackgroundPrimary: Color
    val BackgroundSecondary: Color

    /**
     * These ten steps surface in the scheme mostly as bG10 and so on, with BG60, BG70 and BG100
     * kept upper-case.
     */
    val BG10: Color
    val BG20: Color
    val BG30: Color
    val BG40: Color
    val BG50: Color
    val BG60: Color
    val BG70: Color
    val BG80: Color
    val BG90: Color
    val BG100: Color

    val Basic10: Color
    val Basic20: Color
    val Basic30: Color
    val Basic40: Color
    val Basic50: Color
    val Basic60: Color
    val Basic70: Color
    val Basic80: Color
    val Basic90: Color
    val Basic100: Color

    val CardPrimary: Color
    val CardSecondary: Color

    val ControlPrimary: Color
    val ControlSecondary: Color
    val ControlTertiary: Color
    val ControlNature: Color
    val ControlQuaternary: Color
    val ControlDarkPrimary: Color
    val ControlDisablePrimary: Color
    val ControlDisableSecondary: Color
    val ControlFocusPrimary: Color

    /**
     * Besides their own getters, these two make up the light-mode drawer item gradient.
     */
    val LinearGradientStart: Color
    val LinearGradientEnd: Color

    /**
     * ROGPrimary, ROGPrimary60 and ROGSecondary30 also feed the scheme's theme-dependent
     * sidebarDivider and radialGradientBG, so changing them changes those too.
     */
    val ROGPrimary: Color
    val ROGPrimary60: Color
    val ROGPrimary30: Color
    val ROGSecondary: Color
    val ROGSecondary60: Color
    val ROGSecondary30: Color

    val TextPrimary: Color
    val TextSubTitlePrimary: Color
    val TextPrimaryPressing: Color
    val TextDisablePrimary: Color
    val TextHighlightText: Color
    val TextErrorPrimary: Color
    val IndicatorNormal: Color
    val IndicatorBackground: Color

    val TextIconPrimary: Color
    val TextIconSecondary: Color
    val TextIconInverse: Color

    val CardListSurfaceNormal: Color
    val CardListSurfaceHover: Color
    val CardListSurfacePress: Color
    val CardListSurfaceDisabled: Color
    val CardListLineNormal: Color
    val CardListLineHover: Color
    val CardListLinePress: Color
    val CardListLineDisabled: Color
    val CardListHaloNormal: Color
    val CardListHaloHover: Color
    val CardListHaloPress: Color
    val CardListHaloDisabled: Color
    val CardListBoarderNormal: Color
    val CardListBoarderHover: Color
    val CardListBoarderPress: Color
    val CardListExpandSurface: Color
    val CardListTitleSurface: Color
    val CardListTitleBorder: Color
    val CardListDivider: Color

    val StatesPrimaryNormal: Color
    val StatesPrimaryHover: Color
    val StatesPrimaryPress: Color
    val StatesPrimaryDisabled: Color
    val SliderButtonBorder: Color
    val SliderButtonSurfaceNormal: Color
    val SliderButtonDecoNormal: Color
    val LinearGradientSliderStart: Color
    val LinearGradientSliderMid: Color
    val LinearGradientSliderEnd: Color
    val Badge7: Color
    /**
     * The scheme forwards this last member unchanged as segmentedSelectedSurfaceNormal.
     */
    val SegmentedSelectedSurfaceNormal: Color

}
