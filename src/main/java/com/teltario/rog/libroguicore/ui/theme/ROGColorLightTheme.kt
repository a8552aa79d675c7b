/*
 * Supplies the light palette for ROGColors as fixed ARGB constants, where the 0xAARRGGBB literals
 * with FF alpha are opaque. Many tokens reuse an earlier property or copy it with a new alpha, so
 * a change to a base tone spreads to them. Properties initialize in declaration order, so a
 * derived token must stay below the properties it reads.
 */
package com.teltario.rog.libroguicore.ui.theme

import androidx.compose.ui.graphics.Color

internal class ROGColorLightTheme : ROGColors {
    // Common
    override val BackgroundPrimary = Color(0xFFEFEFEF)
    override val BackgroundSecondary = Color(0xFFF7F7F7)

    // BG
    override val BG10 = Color(0xFFB7B7B7)
    /**
     * The BG scale rises by 8 per channel at each step, e.g. B7 to BF, and reaches white at BG100;
     * BackgroundPrimary and BackgroundSecondary match BG80 and BG90.
     */
    override val BG20 = Color(0xFFBFBFBF)
    override val BG30 = Color(0xFFC7C7C7)
    override val BG40 = Color(0xFFCFCFCF)
    override val BG50 = Color(0xFFD7D7D7)
    override val BG60 = Color(0xFFDFDFDF)
    override val BG70 = Color(0xFFE7E7E7)
    override val BG80 = Color(0xFFEFEFEF)
    override val BG90 = Color(0xFFF7F7F7)
    override val BG100 = Color(0xFFFFFFFF)

    // Basic
    override val Basic10 = Color.Black
    /**
     * The Basic scale runs dark to light in steps of about 0x1A per channel (1A, 33, 4D), but
     * Basic100 is F2 rather than white.
     */
    override val Basic20 = Color(0xFF1A1A1A)
    override val Basic30 = Color(0xFF333333)
    override val Basic40 = Color(0xFF4D4D4D)
    override val Basic50 = Color(0xFF666666)
    override val Basic60 = Color(0xFF7F7F7F)
    override val Basic70 = Color(0xFF999999)
    override val Basic80 = Color(0xFFB3B3B3)
    override val Basic90 = Color(0xFFCCCCCC)
    override val Basic100 = Color(0xFFF2F2F2)

    // Card
    override val CardPrimary = BG40.copy(alpha = 0.25f)
    override val CardSecondary = BG100.copy(alpha = 0.35f)

    // Control
    override val ControlPrimary = Basic20
    override val ControlSecondary = Basic40
    override val ControlTertiary = Basic60
    override val ControlNature = Basic100
    override val ControlQuaternary = Basic70
    override val ControlDarkPrimary = Basic80
    override val ControlDisablePrimary = Basic80
    override val ControlDisableSecondary = Basic90
    override val ControlFocusPrimary = Color(0xFF4545FF)

    // Theme
    override val LinearGradientStart = Color(0xFF4545FF)
    override val LinearGradientEnd = Color(0xFFCC000E)

    // ROG brand color
    override val ROGPrimary = Color(0xFFCC000E)
    override val ROGPrimary60 = Color(0xFFFF3346)
    override val ROGPrimary30 = Color(0xFFFF99A4)
    override val ROGSecondary = Color(0xFF0069A6)
    /**
     * ROGSecondary60 is the same color as ROGSecondary.
     */
    override val ROGSecondary60 = ROGSecondary
    override val ROGSecondary30 = Color(0xFF00A1FF)

    // Text
    override val TextPrimary = Basic20
    override val TextPrimaryPressing = Basic100
    override val TextSubTitlePrimary = Basic40
    override val TextDisablePrimary = Basic90
    override val TextHighlightText = Color(0xFF350017)
    override val TextErrorPrimary = Color(0xFFB20012)

    // Icon
    override val TextIconPrimary = Basic20
    override val TextIconSecondary = Basic40
    override val TextIconInverse = Basic100

    // Indicator (進度條)
    override val IndicatorNormal = Basic20
    override val IndicatorBackground = Basic70

    // Card list
    // Surface
    override val CardListSurfaceNormal = BG40.copy(alpha = 0.35f)
    override val CardListSurfaceHover = ROGSecondary30.copy(alpha = 0.2f)
    override val CardListSurfacePress = ROGPrimary30.copy(alpha = 0.2f)
    override val CardListSurfaceDisabled = BG40.copy(alpha = 0.35f)

    // Line
    override val CardListLineNormal = Color(0xFFB20012)
    override val CardListLineHover = ROGSecondary
    override val CardListLinePress = ROGPrimary
    override val CardListLineDisabled = Color(0xFFB20012)

    // Halo
    override val CardListHaloNormal = Basic70
    /**
     * The hover and press halos reuse the brand colors at 20% alpha.
     */
    override val CardListHaloHover = ROGSecondary.copy(alpha = 0.2f)
    override val CardListHaloPress = ROGPrimary.copy(alpha = 0.2f)
    override val CardListHaloDisabled = Basic60

    // border
    override val CardListBoarderNormal = BG60
    override val CardListBoarderHover = ROGSecondary
    override val CardListBoarderPress = ROGPrimary

    // expand
    override val CardListExpandSurface = Color.White.copy(alpha = 0.35f)

    // title
    override val CardListTitleSurface = Basic30.copy(alpha = 0.2f)
    override val CardListTitleBorder = Basic70

    // divider
    override val CardListDivider = Basic80

    // States-Primary
    override val StatesPrimaryNormal = TextIconPrimary
    override val StatesPrimaryHover = ROGSecondary
    override val StatesPrimaryPress = ROGPrimary
    override val StatesPrimaryDisabled = Basic90

    // Slider
    // button
    override val SliderButtonBorder = Basic20
    override val SliderButtonSurfaceNormal = Basic100
    override val SliderButtonDecoNormal = Basic40

    // color transition
    override val LinearGradientSliderStart = ROGPrimary
    /**
     * The slider gradient goes from ROGPrimary through the 60 and 30 variants, which are lighter
     * reds.
     */
    override val LinearGradientSliderMid = ROGPrimary60
    override val LinearGradientSliderEnd = ROGPrimary30

    // Other
    // badge RANK
    override  val Badge7 = Color(0xFFFFD426)

    // Segmented button
    override val SegmentedSelectedSurfaceNormal = Color(0xFF181818)
}
