/*
 * Defines one fixed palette and the theme composable that provides it. lightColors builds a new
 * CustomColors from the private colours below each time it is called; it sets a Black background
 * and isLight to false, and the O701 entries use Cyan where the others use Red.
 * AcheadsetandroidTheme makes these colours, CustomType and CustomSpaces available to its content
 * through LocalColors, LocalTypography and LocalSpaces, and wraps that content in a MaterialTheme.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Opaque ARGB colours, private to this file, so screens get colours only through CustomColors.
 */
private val Red = Color(0xFFFF1929)
private val Orange = Color(0xFFFF6A00)
private val Yellow = Color(0xFFFFC400)
private val Cyan = Color(0xFF00B8D4)
private val White = Color(0xFFFFFFFF)
private val Grey = Color(0xFF8A8A8A)
private val DarkGrey = Color(0xFF3A3A3A)
private val Black = Color(0xFF0D0D0D)

/**
 * The headset screens' colours: light text and controls on a dark background, red for the brand
 * and for the active state, grey for off and disabled.
 */
fun lightColors() = CustomColors(
    primary = Red,
    text = White,
    background = Black,
    success = Color(0xFF2ECC71),
    error = Red,
    controlBackgroundBackground = Black,
    controlCheckboxCheckboxNormal = Grey,
    controlCheckboxCheckboxCheck = Red,
    controlToggleSwitchToggleSwitchNormal = White,
    controlToggleSwitchToggleOn = Red,
    controlToggleSwitchToggleOff = DarkGrey,
    controlCardListCardListHaloPress = Red.copy(alpha = 0.3f),
    controlCardListCardListLinePress = Red,
    controlRadioButtonRadioButtonNormal = Grey,
    controlRadioButtonRadioButtonPress = Red,
    controlItemListListBoxLine = DarkGrey,
    controlSliderSliderBarDisable = DarkGrey,
    controlDataVisualizationVisualizationLine = Red,
    controlTabTabLine = Red,
    statesPrimary = White,
    statesSecondary = Grey,
    colorControlControlPrimary = White,
    colorControlControlQuaternary = Grey,
    colorTextSubtitlePrimary = Grey,
    colorBackgroundBg70 = Color(0xFF1E1E1E),
    colorDialogOverlay = Black,
    colorBasicBasic80 = DarkGrey,
    brandDarkPrimary500 = Red,
    semanticNegativePlus = Orange,
    neutralGreyDark700Light60 = DarkGrey,
    neutralGreyDark850Light30 = Color(0xFF262626),
    neutralBaseBaseDark00 = Black,
    textIconPrimary = White,
    textIconSecondary = Color(0xFFBDBDBD),
    textIconTertiary = Grey,
    textIconDisable1 = Color(0xFF5C5C5C),
    bassBoostLinearGradientColor1 = Red,
    bassBoostLinearGradientColor2 = Orange,
    bassBoostLinearGradientColor3 = Yellow,
    optimizationLinearGradient = Brush.horizontalGradient(listOf(Red, Orange)),
    bassBoostLinearGradient = Brush.horizontalGradient(listOf(Red, Orange, Yellow)),
    progressBarLinearGradient = Brush.horizontalGradient(listOf(Red, Orange)),
    leftRightLinearGradient = Brush.horizontalGradient(listOf(Red, DarkGrey)),
    isLight = false,
    O701ColorTextSubtitlePrimary = Grey,
    O701ControlRadioButtonRadioButtonPress = Cyan,
    O701controlCardListCardListLinePress = Cyan,
    O701controlItemListListBoxLine = DarkGrey,
    O701bassBoostLinearGradientColor1 = Cyan,
    O701bassBoostLinearGradientColor2 = Color(0xFF2979FF),
    O701bassBoostLinearGradientColor3 = Color(0xFF7C4DFF),
    O701brandDarkPrimary500 = Cyan,
    O701StatesKeyAssignmentBorder = Cyan,
    O701leftRightLinearGradient = Brush.horizontalGradient(listOf(Cyan, DarkGrey)),
    O701progressBarLinearGradient = Brush.horizontalGradient(listOf(Cyan, Color(0xFF2979FF)))
)

/**
 * Theme of the headset screens: provides [CustomTheme]'s colours, type and spaces, and a matching
 * Material colour scheme.
 */
@Composable
fun AcheadsetandroidTheme(content: @Composable () -> Unit) {
    // This runs on every recomposition of the function, so a new CustomColors is built each time;
    // nothing is remembered.
    val colors = lightColors()
    // Content reads these values through LocalColors.current and the like; a nested provider would
    // override them for its own subtree.
    CompositionLocalProvider(
        LocalColors provides colors,
        LocalTypography provides CustomType(),
        LocalSpaces provides CustomSpaces()
    ) {
        // Only primary and background come from the custom palette; every other Material role
        // keeps the darkColorScheme default, so Material components may show colours that are not
        // in CustomColors.
        MaterialTheme(
            colorScheme = darkColorScheme(primary = colors.primary, background = colors.background),
            typography = Typography,
            content = content
        )
    }
}
