/*
 * Supplies the dark palette for the ROGColors contract as fixed ARGB colors, built once per
 * instance. Most entries are opaque literals. A few copy other members with a new alpha or reuse
 * them directly. Those source members are declared first, because Kotlin runs property
 * initializers top to bottom and an earlier reference would read an uninitialized value.
 */
package com.teltario.rog.libroguicore.ui.theme

import androidx.compose.ui.graphics.Color

internal class ROGColorDarkTheme : ROGColors {
    /**
     * These equal BG70 and BG80 exactly, but as separate literals.
     */
    override val BackgroundPrimary: Color = Color(0xFF181818)
    override val BackgroundSecondary: Color = Color(0xFF101010)
    /**
     * The BG scale lowers each channel by 0x08 per step, from 0x48 at BG10 to 0x00 at BG100, so a
     * higher number is darker.
     */
    override val BG10: Color = Color(0xFF484848)
    override val BG20: Color = Color(0xFF404040)
    override val BG30: Color = Color(0xFF383838)
    override val BG40: Color = Color(0xFF303030)
    override val BG50: Color = Color(0xFF282828)
    override val BG60: Color = Color(0xFF202020)
    override val BG70: Color = Color(0xFF181818)
    override val BG80: Color = Color(0xFF101010)
    override val BG90: Color = Color(0xFF080808)
    override val BG100: Color = Color(0xFF000000)

    /**
     * From Basic20 on, each step lowers every channel by 0x19 or 0x1A, reaching black at Basic100.
     */
    override val Basic10: Color = Color(0XFFF2F2F2)
    override val Basic20: Color = Color(0XFFCCCCCC)
    override val Basic30: Color = Color(0XFFB3B3B3)
    override val Basic40: Color = Color(0XFF999999)
    override val Basic50: Color = Color(0XFF7F7F7F)
    override val Basic60: Color = Color(0XFF666666)
    override val Basic70: Color = Color(0XFF4D4D4D)
    override val Basic80: Color = Color(0XFF333333)
    override val Basic90: Color = Color(0XFF1A1A1A)
    override val Basic100: Color = Color(0XFF000000)

    /**
     * copy(alpha = 0.35f) keeps the RGB and sets 35% opacity, so the card blends with whatever
     * lies behind it.
     */
    override val CardPrimary: Color = Color(0xFF303030).copy(alpha = 0.35f)
    override val CardSecondary: Color = Color(0XFF000000).copy(alpha = 0.35f)

    /**
     * Most control colors repeat Basic-scale values as literals, for example ControlTertiary
     * equals Basic30 and ControlQuaternary equals Basic60. Changing a Basic entry does not move
     * them.
     */
    override val ControlPrimary: Color = Color(0xFFF2F2F2)
    override val ControlSecondary: Color = Color(0xFFCCCCCC)
    override val ControlTertiary: Color = Color(0xFFB3B3B3)
    override val ControlNature: Color = Color(0xFF0F0F0F)
    override val ControlQuaternary: Color = Color(0xFF666666)
    override val ControlDarkPrimary: Color = Color(0xFF0F0F0F)
    override val ControlDisablePrimary: Color = Color(0xFF4D4D4D)
    override val ControlDisableSecondary: Color = Color(0xFF333333)
    override val ControlFocusPrimary: Color = Color(0xFF00D5FF)

    override val LinearGradientStart: Color = Color(0xFF4545FF)
    override val LinearGradientEnd: Color = Color(0xFFFF0050)

    override val ROGPrimary: Color = Color(0xFFFF1929)
    /**
     * The 60 and 30 variants of ROGPrimary scale its channels to about 60% and 30%, so 0xFF
     * becomes 0x99 and 0x4D.
     */
    override val ROGPrimary60: Color = Color(0xFF991019)
    override val ROGPrimary30: Color = Color(0xFF4D080C)
    override val ROGSecondary: Color = Color(0xFF148AC4)
    override val ROGSecondary60: Color = Color(0xFF106C99)
    override val ROGSecondary30: Color = Color(0xFF08364C)

    override val TextPrimary: Color = Color(0xFFF2F2F2)
    /**
     * This matches TextPrimary, so pressed text shows no color change in this theme.
     */
    override val TextPrimaryPressing: Color = Color(0xFFF2F2F2)
    override val TextSubTitlePrimary: Color = Color(0xFFB3B3B3)
    override val TextDisablePrimary: Color = Color(0xFF4D4D4D)
    override val TextHighlightText: Color = Color(0xFFFF001A)
    override val TextErrorPrimary: Color = Color(0xFFFF4C5F)
    override val TextIconPrimary: Color = Color(0xFFF2F2F2)
    override val TextIconSecondary: Color = Color(0xFFB3B3B3)
    override val TextIconInverse: Color = Color(0xFF101010)


    override val IndicatorNormal: Color = Color(0xFFF2F2F2)
    override val IndicatorBackground: Color = Color(0xFF666666)
    override val CardListSurfaceNormal: Color = Color(0xFF303030).copy(alpha = 0.35f)
    /**
     * Alpha 0.2f over the already dark 30 variants gives a faint tint. Hover uses the secondary
     * family and press the primary family, the same pairing as the Line, Halo, Boarder and States
     * groups below.
     */
    override val CardListSurfaceHover: Color = ROGSecondary30.copy(alpha = 0.2f)
    override val CardListSurfacePress: Color = ROGPrimary30.copy(alpha = 0.2f)
    /**
     * Disabled surface and line equal their normal values. Only the halo differs, 0x99 versus 0x7F
     * per channel.
     */
    override val CardListSurfaceDisabled: Color = Color(0xFF303030).copy(alpha = 0.35f)
    override val CardListLineNormal: Color = Color(0xFF666666)
    override val CardListLineHover: Color = ROGSecondary
    override val CardListLinePress: Color = ROGPrimary
    override val CardListLineDisabled: Color = Color(0xFF666666)
    override val CardListHaloNormal: Color = Color(0xFF999999)
    override val CardListHaloHover: Color = ROGSecondary.copy(alpha = 0.2f)
    override val CardListHaloPress: Color = ROGPrimary.copy(alpha = 0.2f)
    override val CardListHaloDisabled: Color = Color(0xFF7F7F7F)
    override val CardListBoarderNormal: Color = Color(0xFF202020)
    override val CardListBoarderHover: Color = ROGSecondary
    override val CardListBoarderPress: Color = ROGPrimary

    /**
     * Black at 0.35 alpha is the same color as CardSecondary.
     */
    override val CardListExpandSurface: Color = Color.Black.copy(alpha = 0.35f)
    override val CardListTitleSurface: Color = Color(0xFF333333).copy(alpha = 0.2f)
    override val CardListTitleBorder: Color = Color(0xFF999999)
    override val CardListDivider: Color = Color(0xFFB3B3B3)

    /**
     * This refers to TextIconPrimary, so it follows any change to that value.
     */
    override val StatesPrimaryNormal: Color = TextIconPrimary
    override val StatesPrimaryHover: Color = ROGSecondary
    override val StatesPrimaryPress: Color = ROGPrimary
    override val StatesPrimaryDisabled: Color = Color(0xFFCCCCCC)
    override val SliderButtonSurfaceNormal: Color = Color(0xFFF2F2F2)
    override val SliderButtonDecoNormal: Color = Color(0xFF999999)
    override val SliderButtonBorder: Color = Color.Black
    /**
     * The slider gradient runs from ROGPrimary60's value through ROGPrimary's value to
     * TextPrimary's near-white, written as literals rather than references.
     */
    override val LinearGradientSliderStart: Color = Color(0xFF991019)
    override val LinearGradientSliderMid: Color = Color(0xFFFF1929)
    override val LinearGradientSliderEnd: Color = Color(0xFFF2F2F2)

    override val Badge7: Color = Color(0xFFFFCC56)
    override val SegmentedSelectedSurfaceNormal: Color = Color(0xFFF2F2F2)

}
