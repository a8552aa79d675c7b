/*
 * Holds one theme's colour tokens, gradient brushes and a light/dark flag as Compose snapshot
 * state, so any composable that reads a token is invalidated when that token changes. Values enter
 * through the constructor. After that they can change only inside the class, through
 * updateColorsFrom, because every property has a private setter. copy builds a separate instance
 * with fresh state holders, taking each value from the receiver unless an argument overrides it,
 * and leaves the receiver untouched. Together, copy can derive a variant and updateColorsFrom can
 * push it into a long-lived instance, keeping that instance's identity while its values are
 * swapped.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Takes 55 values: 48 Color tokens, 6 Brush gradients and the isLight Boolean, each handed once to
 * mutableStateOf below. The constructor's parameter order differs from the order in which the
 * properties are declared and from the order copy lists its parameters. Values passed by position
 * to one and then the other would therefore land on different tokens. Named arguments, which copy
 * uses, avoid that.
 */
class CustomColors(
    primary: Color,
    text: Color,
    background: Color,
    success: Color,
    error: Color,
    controlBackgroundBackground: Color,
    controlCheckboxCheckboxNormal: Color,
    controlCheckboxCheckboxCheck: Color,
    controlToggleSwitchToggleSwitchNormal: Color,
    controlToggleSwitchToggleOn: Color,
    controlToggleSwitchToggleOff: Color,
    controlCardListCardListHaloPress: Color,
    controlCardListCardListLinePress: Color,
    controlRadioButtonRadioButtonNormal: Color,
    controlRadioButtonRadioButtonPress: Color,
    controlItemListListBoxLine: Color,
    controlSliderSliderBarDisable: Color,
    controlDataVisualizationVisualizationLine: Color,
    controlTabTabLine: Color,
    statesPrimary: Color,
    statesSecondary: Color,
    colorControlControlPrimary: Color,
    colorControlControlQuaternary: Color,
    colorTextSubtitlePrimary: Color,
    colorBackgroundBg70: Color,
    colorDialogOverlay: Color,
    colorBasicBasic80: Color,
    brandDarkPrimary500: Color,
    semanticNegativePlus: Color,
    neutralGreyDark700Light60: Color,
    neutralGreyDark850Light30: Color,
    neutralBaseBaseDark00: Color,
    textIconPrimary: Color,
    textIconSecondary: Color,
    textIconTertiary: Color,
    textIconDisable1: Color,
    bassBoostLinearGradientColor1: Color,
    bassBoostLinearGradientColor2: Color,
    bassBoostLinearGradientColor3: Color,
    optimizationLinearGradient: Brush,
    bassBoostLinearGradient: Brush,
    progressBarLinearGradient: Brush,
    leftRightLinearGradient: Brush,
    isLight: Boolean,
    O701ColorTextSubtitlePrimary: Color,
    O701ControlRadioButtonRadioButtonPress: Color,
    O701controlCardListCardListLinePress: Color,
    O701controlItemListListBoxLine: Color,
    O701bassBoostLinearGradientColor1: Color,
    O701bassBoostLinearGradientColor2: Color,
    O701bassBoostLinearGradientColor3: Color,
    O701brandDarkPrimary500: Color,
    O701StatesKeyAssignmentBorder: Color,
    O701leftRightLinearGradient: Brush,
    O701progressBarLinearGradient: Brush
) {
    // Each property delegates to its own MutableState. Reading it during composition subscribes
    // the reader, and a later write through updateColorsFrom invalidates only those readers. Under
    // the default structural equality policy, writing a Color equal to the current one invalidates
    // no one.
    var primary by mutableStateOf(primary)
        // The private setter keeps outside code from changing a single token. Every write goes
        // through updateColorsFrom, which replaces all tokens in one call.
        private set
    var text by mutableStateOf(text)
        private set
    var success by mutableStateOf(success)
        private set
    var error by mutableStateOf(error)
        private set
    var background by mutableStateOf(background)
        private set

    // The declaration order here differs from the constructor: the radio-button normal entry comes
    // before the card-list entries. This has no effect at runtime, because each property is bound
    // by name to its own parameter.
    var controlBackgroundBackground by mutableStateOf(controlBackgroundBackground)
        private set
    var controlCheckboxCheckboxNormal by mutableStateOf(controlCheckboxCheckboxNormal)
        private set
    var controlCheckboxCheckboxCheck by mutableStateOf(controlCheckboxCheckboxCheck)
        private set
    var controlToggleSwitchToggleSwitchNormal by mutableStateOf(controlToggleSwitchToggleSwitchNormal)
        private set
    var controlToggleSwitchToggleOn by mutableStateOf(controlToggleSwitchToggleOn)
        private set
    var controlToggleSwitchToggleOff by mutableStateOf(controlToggleSwitchToggleOff)
        private set
    var controlRadioButtonRadioButtonNormal by mutableStateOf(controlRadioButtonRadioButtonNormal)
        private set
    var controlCardListCardListHaloPress by mutableStateOf(controlCardListCardListHaloPress)
        private set
    var controlCardListCardListLinePress by mutableStateOf(controlCardListCardListLinePress)
        private set
    var controlRadioButtonRadioButtonPress by mutableStateOf(controlRadioButtonRadioButtonPress)
        private set
    var controlItemListListBoxLine by mutableStateOf(controlItemListListBoxLine)
        private set
    var controlSliderSliderBarDisable by mutableStateOf(controlSliderSliderBarDisable)
        private set
    var controlDataVisualizationVisualizationLine by mutableStateOf(controlDataVisualizationVisualizationLine)
        private set
    var controlTabTabLine by mutableStateOf(controlTabTabLine)
        private set

    var statesPrimary by mutableStateOf(statesPrimary)
        private set
    var statesSecondary by mutableStateOf(statesSecondary)
        private set

    var colorControlControlPrimary by mutableStateOf(colorControlControlPrimary)
        private set
    var colorControlControlQuaternary by mutableStateOf(colorControlControlQuaternary)
        private set
    var colorTextSubtitlePrimary by mutableStateOf(colorTextSubtitlePrimary)
        private set
    var colorBackgroundBg70 by mutableStateOf(colorBackgroundBg70)
        private set
    var colorDialogOverlay by mutableStateOf(colorDialogOverlay)
        private set
    var colorBasicBasic80 by mutableStateOf(colorBasicBasic80)
        private set

    var brandDarkPrimary500 by mutableStateOf(brandDarkPrimary500)
        private set

    var semanticNegativePlus by mutableStateOf(semanticNegativePlus)
        private set

    // These neutral names carry both a dark and a light reference in one token. The value each
    // holds is whatever the builder of the instance passed, not something chosen by isLight, since
    // nothing in this class reads isLight to pick a colour.
    var neutralGreyDark700Light60 by mutableStateOf(neutralGreyDark700Light60)
        private set
    var neutralGreyDark850Light30 by mutableStateOf(neutralGreyDark850Light30)
        private set
    var neutralBaseBaseDark00 by mutableStateOf(neutralBaseBaseDark00)
        private set

    var textIconPrimary by mutableStateOf(textIconPrimary)
        private set
    var textIconSecondary by mutableStateOf(textIconSecondary)
        private set
    var textIconTertiary by mutableStateOf(textIconTertiary)
        private set
    var textIconDisable1 by mutableStateOf(textIconDisable1)
        private set

    // The three bass-boost colour stops are stored apart from bassBoostLinearGradient, and nothing
    // here builds that Brush from them. Changing a stop through copy or updateColorsFrom leaves
    // the gradient as it was unless a new gradient is passed too.
    var bassBoostLinearGradientColor1 by mutableStateOf(bassBoostLinearGradientColor1)
        private set
    var bassBoostLinearGradientColor2 by mutableStateOf(bassBoostLinearGradientColor2)
        private set
    var bassBoostLinearGradientColor3 by mutableStateOf(bassBoostLinearGradientColor3)
        private set

    // Brushes are held in state the same way as colours. Whether a newly written Brush counts as a
    // change depends on that Brush's own equals, so an equal gradient rebuilt by a caller need not
    // trigger recomposition.
    var optimizationLinearGradient by mutableStateOf(optimizationLinearGradient)
        private set
    var bassBoostLinearGradient by mutableStateOf(bassBoostLinearGradient)
        private set
    var progressBarLinearGradient by mutableStateOf(progressBarLinearGradient)
        private set
    var leftRightLinearGradient by mutableStateOf(leftRightLinearGradient)
        private set
    
    // isLight is only stored and copied here, and no token in this class is derived from it.
    // Flipping it without also supplying matching colours leaves the palette itself unchanged.
    var isLight by mutableStateOf(isLight)
        private set

//  O701ColorTokens
    var O701ColorTextSubtitlePrimary by mutableStateOf(O701ColorTextSubtitlePrimary)
        // All O701 tokens except O701StatesKeyAssignmentBorder mirror a base token name, for
        // example O701brandDarkPrimary500 beside brandDarkPrimary500. Each is an independent state
        // with its own value, so writing one never touches its base counterpart.
        private set
    var O701ControlRadioButtonRadioButtonPress by mutableStateOf(O701ControlRadioButtonRadioButtonPress)
        private set
    var O701controlCardListCardListLinePress by mutableStateOf(O701controlCardListCardListLinePress)
        private set
    var O701controlItemListListBoxLine by mutableStateOf(O701controlItemListListBoxLine)
        private set
    var O701bassBoostLinearGradientColor1 by mutableStateOf(O701bassBoostLinearGradientColor1)
        private set
    var O701bassBoostLinearGradientColor2 by mutableStateOf(O701bassBoostLinearGradientColor2)
        private set
    var O701bassBoostLinearGradientColor3 by mutableStateOf(O701bassBoostLinearGradientColor3)
        private set
    var O701brandDarkPrimary500 by mutableStateOf(O701brandDarkPrimary500)
        private set
    // This O701 token has no base counterpart in this class.
    var O701StatesKeyAssignmentBorder by mutableStateOf(O701StatesKeyAssignmentBorder)
        private set
    var O701leftRightLinearGradient by mutableStateOf(O701leftRightLinearGradient)
        private set
    var O701progressBarLinearGradient by mutableStateOf(O701progressBarLinearGradient)
        private set

    // Returns a new CustomColors whose arguments each default to the receiver's current value,
    // read through the state getters at call time. Example: calling copy(primary = someColor)
    // yields an instance with that primary and the other 54 values equal to the receiver's, while
    // the receiver's primary stays as it was. The result owns fresh MutableState holders, so a
    // later updateColorsFrom on either object leaves the other alone. If copy is called during
    // composition, reading these defaults subscribes the caller to every state it reads.
    fun copy(
        primary: Color = this.primary,
        text: Color = this.text,
        background: Color = this.background,
        success: Color = this.success,
        error: Color = this.error,
        controlBackgroundBackground: Color = this.controlBackgroundBackground,
        controlCheckboxCheckboxNormal: Color = this.controlCheckboxCheckboxNormal,
        controlCheckboxCheckboxCheck: Color = this.controlCheckboxCheckboxCheck,
        controlToggleSwitchToggleSwitchNormal: Color = this.controlToggleSwitchToggleSwitchNormal,
        controlToggleSwitchToggleOn: Color = this.controlToggleSwitchToggleOn,
        controlToggleSwitchToggleOff: Color = this.controlToggleSwitchToggleOff,
        controlRadioButtonRadioButtonNormal: Color = this.controlRadioButtonRadioButtonNormal,
        controlCardListCardListHaloPress: Color = this.controlCardListCardListHaloPress,
        controlCardListCardListLinePress: Color = this.controlCardListCardListLinePress,
        controlRadioButtonRadioButtonPress: Color = this.controlRadioButtonRadioButtonPress,
        controlItemListListBoxLine: Color = this.controlItemListListBoxLine,
        controlSliderSliderBarDisable: Color = this.controlSliderSliderBarDisable,
        controlDataVisualizationVisualizationLine: Color = this.controlDataVisualizationVisualizationLine,
        controlTabTabLine: Color = this.controlTabTabLine,
        statesPrimary: Color = this.statesPrimary,
        statesSecondary: Color = this.statesSecondary,
        colorControlControlPrimary: Color = this.colorControlControlPrimary,
        colorControlControlQuaternary: Color = this.colorControlControlQuaternary,
        colorTextSubtitlePrimary: Color = this.colorTextSubtitlePrimary,
        colorBackgroundBg70: Color = this.colorBackgroundBg70,
        colorDialogOverlay: Color = this.colorDialogOverlay,
        colorBasicBasic80: Color = this.colorBasicBasic80,
        brandDarkPrimary500: Color = this.brandDarkPrimary500,
        semanticNegativePlus: Color = this.semanticNegativePlus,
        neutralGreyDark700Light60: Color = this.neutralGreyDark700Light60,
        neutralGreyDark850Light30: Color = this.neutralGreyDark850Light30,
        neutralBaseBaseDark00: Color = this.neutralBaseBaseDark00,
        textIconPrimary: Color = this.textIconPrimary,
        textIconSecondary: Color = this.textIconSecondary,
        textIconTertiary: Color = this.textIconTertiary,
        textIconDisable1: Color = this.textIconDisable1,
        bassBoostLinearGradientColor1: Color = this.bassBoostLinearGradientColor1,
        bassBoostLinearGradientColor2: Color = this.bassBoostLinearGradientColor2,
        bassBoostLinearGradientColor3: Color = this.bassBoostLinearGradientColor3,
        optimizationLinearGradient: Brush = this.optimizationLinearGradient,
        bassBoostLinearGradient: Brush = this.bassBoostLinearGradient,
        progressBarLinearGradient: Brush = this.progressBarLinearGradient,
        leftRightLinearGradient: Brush = this.leftRightLinearGradient,
        isLight: Boolean = this.isLight,
        O701ColorTextSubtitlePrimary: Color = this.O701ColorTextSubtitlePrimary,
        O701ControlRadioButtonRadioButtonPress: Color = this.O701ControlRadioButtonRadioButtonPress,
        O701controlCardListCardListLinePress: Color = this.O701controlCardListCardListLinePress,
        O701controlItemListListBoxLine: Color = this.O701controlItemListListBoxLine,
        O701bassBoostLinearGradientColor1: Color = this.O701bassBoostLinearGradientColor1,
        O701bassBoostLinearGradientColor2: Color = this.O701bassBoostLinearGradientColor2,
        O701bassBoostLinearGradientColor3: Color = this.O701bassBoostLinearGradientColor3,
        O701brandDarkPrimary500: Color = this.O701brandDarkPrimary500,
        O701StatesKeyAssignmentBorder: Color = this.O701StatesKeyAssignmentBorder,
        O701leftRightLinearGradient: Brush = this.O701leftRightLinearGradient,
        O701progressBarLinearGradient: Brush = this.O701progressBarLinearGradient,
    ) = CustomColors(
        primary = primary,
        text = text,
        background = background,
        success = success,
        error = error,
        controlBackgroundBackground = controlBackgroundBackground,
        controlCheckboxCheckboxNormal = controlCheckboxCheckboxNormal,
        controlCheckboxCheckboxCheck = controlCheckboxCheckboxCheck,
        controlToggleSwitchToggleSwitchNormal = controlToggleSwitchToggleSwitchNormal,
        controlToggleSwitchToggleOn = controlToggleSwitchToggleOn,
        controlToggleSwitchToggleOff = controlToggleSwitchToggleOff,
        controlRadioButtonRadioButtonNormal = controlRadioButtonRadioButtonNormal,
        controlCardListCardListHaloPress = controlCardListCardListHaloPress,
        controlCardListCardListLinePress = controlCardListCardListLinePress,
        controlRadioButtonRadioButtonPress = controlRadioButtonRadioButtonPress,
        controlItemListListBoxLine = controlItemListListBoxLine,
        controlSliderSliderBarDisable = controlSliderSliderBarDisable,
        controlDataVisualizationVisualizationLine = controlDataVisualizationVisualizationLine,
        controlTabTabLine = controlTabTabLine,
        statesPrimary = statesPrimary,
        statesSecondary = statesSecondary,
        colorControlControlPrimary = colorControlControlPrimary,
        colorControlControlQuaternary = colorControlControlQuaternary,
        colorTextSubtitlePrimary = colorTextSubtitlePrimary,
        colorBackgroundBg70 = colorBackgroundBg70,
        colorDialogOverlay = colorDialogOverlay,
        colorBasicBasic80 = colorBasicBasic80,
        brandDarkPrimary500 = brandDarkPrimary500,
        semanticNegativePlus = semanticNegativePlus,
        neutralGreyDark700Light60 = neutralGreyDark700Light60,
        neutralGreyDark850Light30 = neutralGreyDark850Light30,
        neutralBaseBaseDark00 = neutralBaseBaseDark00,
        textIconPrimary = textIconPrimary,
        textIconSecondary = textIconSecondary,
        textIconTertiary = textIconTertiary,
        textIconDisable1 = textIconDisable1,
        bassBoostLinearGradientColor1 = bassBoostLinearGradientColor1,
        bassBoostLinearGradientColor2 = bassBoostLinearGradientColor2,
        bassBoostLinearGradientColor3 = bassBoostLinearGradientColor3,
        optimizationLinearGradient = optimizationLinearGradient,
        bassBoostLinearGradient = bassBoostLinearGradient,
        progressBarLinearGradient = progressBarLinearGradient,
        leftRightLinearGradient = leftRightLinearGradient,
        isLight = isLight,
        O701ColorTextSubtitlePrimary = O701ColorTextSubtitlePrimary,
        O701ControlRadioButtonRadioButtonPress = O701ControlRadioButtonRadioButtonPress,
        O701controlCardListCardListLinePress = O701controlCardListCardListLinePress,
        O701controlItemListListBoxLine = O701controlItemListListBoxLine,
        O701bassBoostLinearGradientColor1 = O701bassBoostLinearGradientColor1,
        O701bassBoostLinearGradientColor2 = O701bassBoostLinearGradientColor2,
        O701bassBoostLinearGradientColor3 = O701bassBoostLinearGradientColor3,
        O701brandDarkPrimary500 = O701brandDarkPrimary500,
        O701StatesKeyAssignmentBorder = O701StatesKeyAssignmentBorder,
        O701leftRightLinearGradient = O701leftRightLinearGradient,
        O701progressBarLinearGradient = O701progressBarLinearGradient
    )

    // Writes each of the 55 values from other into this instance's existing state holders.
    // Composables that captured this object keep their reference and pick up the new values
    // without needing a new object. No write is conditional, so on return this object matches
    // other field for field. Passing this object itself rewrites each value with itself, which
    // under structural equality invalidates no reader. other is only read, never changed.
    fun updateColorsFrom(other: CustomColors) {
        // The list must cover each property exactly once. A token left out would keep its old
        // value when the rest switch to other's palette.
        primary = other.primary
        text = other.text
        success = other.success
        background = other.background
        error = other.error
        controlBackgroundBackground = other.controlBackgroundBackground
        controlCheckboxCheckboxNormal = other.controlCheckboxCheckboxNormal
        controlCheckboxCheckboxCheck = other.controlCheckboxCheckboxCheck
        controlToggleSwitchToggleSwitchNormal = other.controlToggleSwitchToggleSwitchNormal
        controlToggleSwitchToggleOn = other.controlToggleSwitchToggleOn
        controlToggleSwitchToggleOff = other.controlToggleSwitchToggleOff
        controlRadioButtonRadioButtonNormal = other.controlRadioButtonRadioButtonNormal
        controlCardListCardListHaloPress = other.controlCardListCardListHaloPress
        controlCardListCardListLinePress = other.controlCardListCardListLinePress
        controlRadioButtonRadioButtonPress = other.controlRadioButtonRadioButtonPress
        controlItemListListBoxLine = other.controlItemListListBoxLine
        controlSliderSliderBarDisable = other.controlSliderSliderBarDisable
        controlDataVisualizationVisualizationLine = other.controlDataVisualizationVisualizationLine
        controlTabTabLine = other.controlTabTabLine
        statesPrimary = other.statesPrimary
        statesSecondary = other.statesSecondary
        colorControlControlPrimary = other.colorControlControlPrimary
        colorControlControlQuaternary = other.colorControlControlQuaternary
        colorTextSubtitlePrimary = other.colorTextSubtitlePrimary
        colorBackgroundBg70 = other.colorBackgroundBg70
        colorDialogOverlay = other.colorDialogOverlay
        colorBasicBasic80 = other.colorBasicBasic80
        brandDarkPrimary500 = other.brandDarkPrimary500
        semanticNegativePlus = other.semanticNegativePlus
        neutralGreyDark700Light60 = other.neutralGreyDark700Light60
        neutralGreyDark850Light30 = other.neutralGreyDark850Light30
        neutralBaseBaseDark00 = other.neutralBaseBaseDark00
        textIconPrimary = other.textIconPrimary
        textIconSecondary = other.textIconSecondary
        textIconTertiary = other.textIconTertiary
        textIconDisable1 = other.textIconDisable1
        bassBoostLinearGradientColor1 = other.bassBoostLinearGradientColor1
        bassBoostLinearGradientColor2 = other.bassBoostLinearGradientColor2
        bassBoostLinearGradientColor3 = other.bassBoostLinearGradientColor3
        // Brushes are assigned by reference like the colours, so afterwards this object holds the
        // same Brush instances as other.
        optimizationLinearGradient = other.optimizationLinearGradient
        bassBoostLinearGradient = other.bassBoostLinearGradient
        progressBarLinearGradient = other.progressBarLinearGradient
        leftRightLinearGradient = other.leftRightLinearGradient
        // isLight moves with the colours, so after the call it describes other's palette rather
        // than the one this object held before.
        isLight = other.isLight
        // The O701 tokens are written in the same pass as the base tokens. This method offers no
        // way to update one group without the other.
        O701ColorTextSubtitlePrimary = other.O701ColorTextSubtitlePrimary
        O701ControlRadioButtonRadioButtonPress = other.O701ControlRadioButtonRadioButtonPress
        O701controlCardListCardListLinePress = other.O701controlCardListCardListLinePress
        O701controlItemListListBoxLine = other.O701controlItemListListBoxLine
        O701bassBoostLinearGradientColor1 = other.O701bassBoostLinearGradientColor1
        O701bassBoostLinearGradientColor2 = other.O701bassBoostLinearGradientColor2
        O701bassBoostLinearGradientColor3 = other.O701bassBoostLinearGradientColor3
        O701brandDarkPrimary500 = other.O701brandDarkPrimary500
        O701StatesKeyAssignmentBorder = other.O701StatesKeyAssignmentBorder
        O701leftRightLinearGradient = other.O701leftRightLinearGradient
        // This is the 55th write, matching the 55 constructor parameters and the 55 copy
        // parameters. Repeat that count check whenever a token is added or removed.
        O701progressBarLinearGradient = other.O701progressBarLinearGradient
    }
}
