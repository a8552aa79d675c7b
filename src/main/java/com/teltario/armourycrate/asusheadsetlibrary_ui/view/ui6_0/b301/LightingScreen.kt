/*
 * Builds the earbud lighting screen in Compose: an on/off switch, then an effect picker and a
 * brightness slider, both dimmed by an overlay while lighting is not on. Two file-level state
 * flags connect the pieces: BuildLightingEffect sets isDropDownMenuClicked to open the effect
 * dialog, and the slider sets isFinish when a drag ends. While dragging, BuildBrightness sends raw
 * brightness values to the model. When the drag ends, the next composition of LightingScreen snaps
 * the current effect's brightness to a fixed level, updates the high-consumption flag, pushes the
 * LED settings to the device and saves them. A power-consumption dialog shows while that flag is
 * set, unless the user chose not to see it again.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_core.device.BrightnessStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.ComponentWithDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Dialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenu
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenuDialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.HorizontalGradientSlider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconReset
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.RowWithSwitchAndDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import kotlin.math.abs

/**
 * Declared at top level, so it outlives any single LightingScreen composition and every instance
 * of the screen shares it; set by the dropdown in BuildLightingEffect and cleared by the dialog's
 * onDismiss.
 */
private var isDropDownMenuClicked by mutableStateOf(false)
/**
 * Set by the slider's onValueChangeFinished; because LightingScreen reads it, the change
 * recomposes the screen, which then runs the snap-and-save block once and clears it.
 */
private var isFinish by mutableStateOf(false)

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun LightingScreen(
    navHostController: NavHostController,
    model: DashboardViewModel?
) {

    // Snap targets: integer inputs never tie, e.g. 62 is 12 from 50 and 13 from 75, so it snaps to
    // 50, while 63 snaps to 75.
    val brightnessPercentageLevels = listOf(0,25,50,75,100)
    // Pairs of effect value and display name, in dialog order, passed as the dialog items; the OK
    // handler turns the index it receives back into an effect with LedEffectStatus.valueOf.
    val effectList = mutableListOf(Pair(LedEffectStatus.STATIC.value, Converter.getName(
        LedEffectStatus.STATIC)),
        Pair(LedEffectStatus.BREATHING.value, Converter.getName(
            LedEffectStatus.BREATHING
        )),
        Pair(LedEffectStatus.STROBING.value, Converter.getName(
            LedEffectStatus.STROBING
        ))
    )

    val context = LocalContext.current

    // A keyless remember runs its block only when the screen first enters composition, so
    // onLightingScreenAppeared fires once per visit rather than on every recomposition; the stored
    // true is never read.
    remember {
        model?.onLightingScreenAppeared(context)
        true
    }

    // Once the slider drag ends, snap the brightness to the nearest level and persist it
    if(isFinish){

        // Only the brightness of the active effect is snapped; the other two effects keep their
        // stored values.
        val effect = model?.currentDevice?.settings?.ledEarbudEffect

        // Each branch writes the snapped value back, sets batteryHighConsumption only when it is
        // exactly 100, and yields that value; an unmatched effect or missing settings gives null.
        val closestLevel = when (effect) {
            LedEffectStatus.STATIC -> {
                // A null stored brightness counts as 0, so it snaps to 0.
                model?.currentDevice?.settings?.ledEarbudStaticBrightness =
                    brightnessPercentageLevels.minByOrNull { abs(it - (model.currentDevice?.settings?.ledEarbudStaticBrightness ?: 0)) }
                model?.currentDevice?.settings?.batteryHighConsumption =  model?.currentDevice?.settings?.ledEarbudStaticBrightness == 100
                model?.currentDevice?.settings?.ledEarbudStaticBrightness
            }
            LedEffectStatus.BREATHING -> {
                model?.currentDevice?.settings?.ledEarbudBreathingBrightness =
                    brightnessPercentageLevels.minByOrNull { abs(it - (model.currentDevice?.settings?.ledEarbudBreathingBrightness ?: 0)) }
                model?.currentDevice?.settings?.batteryHighConsumption = model?.currentDevice?.settings?.ledEarbudBreathingBrightness == 100
                model?.currentDevice?.settings?.ledEarbudBreathingBrightness
            }
            LedEffectStatus.STROBING -> {
                model?.currentDevice?.settings?.ledEarbudStrobingBrightness =
                    brightnessPercentageLevels.minByOrNull { abs(it - (model.currentDevice?.settings?.ledEarbudStrobingBrightness ?: 0)) }
                model?.currentDevice?.settings?.batteryHighConsumption = model?.currentDevice?.settings?.ledEarbudStrobingBrightness == 100
                model?.currentDevice?.settings?.ledEarbudStrobingBrightness
            }
            else -> null
        }

        // The device is updated only for a known effect with a snapped value, but saveLedSettings
        // below runs in every case.
        if (effect != null && closestLevel != null) {
            model?.currentDevice?.setLedSettings(
                context,
                effect,
            )
        }

        model?.currentDevice?.settings?.saveLedSettings(context)
        // Cleared here so the snap happens once per drag end and not on later recompositions.
        isFinish = false
    }

    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(), color = CustomTheme.colors.controlBackgroundBackground
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(title = stringResource(id = R.string.lighting), navigationIcon = {
                        IconPop {
                            // Back navigation pops the stack first, then tells the model the LED
                            // screen is gone.
                            navHostController.popBackStack()
                            model?.onLedScreenDisappeared(context)
                        }
                    }, actions = {
                        IconReset {
                            // Reset also calls onLedScreenDisappeared, just like back navigation,
                            // although the screen stays open.
                            model?.resetLighting(context)
                            model?.onLedScreenDisappeared(context)
                        }
                    })
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    BuildLightingSwitch(model)
                    // The mask covers effect and brightness whenever the status is anything but
                    // true, including when it is null.
                    val showMask = model?.currentDevice?.settings?.ledEarbudStatus != true
                    BuildMaskArea(showMask = showMask) {
                        BuildLightingEffect(model)
                        BuildBrightness(context, model)
                    }
                }
            }
            // Drawn inside the Surface after the Scaffold, so the dialog sits above the screen
            // content.
            if (isDropDownMenuClicked) {
                val title = stringResource(id = R.string.gtb_lighting_effect)
                // Cancel does nothing itself; OK passes a non-null effect from valueOf to
                // ledSetEffect, and a null result leaves the effect unchanged.
                val buttons = listOf(
                    Pair(stringResource(id = R.string.cancel)) { index: Int, context: Context  -> },
                    Pair(stringResource(id = R.string.ok))
                    { index: Int, context: Context  ->
                        val effect = LedEffectStatus.valueOf(index)
                        effect?.let { model?.ledSetEffect(context, it) }
                    }
                )
                DropDownMenuDialog(
                    title = title,
                    items = effectList,
                    dialogWidth = 320,
                    dialogHeight = 500,
                    listWidth = 250,
                    buttonList = buttons,
                    buttonWidth = 138,
                    onDismiss = { isDropDownMenuClicked = false },
                    initialSelectedId = model?.currentDevice?.settings?.ledEarbudEffect?.value,
                    context = context
                )
            }
        }
        // The stored no-show-again token is read on each recomposition; the dialog appears only
        // while high consumption is flagged and that token is false, with false as the default
        // when nothing is stored.
        if (model?.currentDevice?.settings?.batteryHighConsumption == true
            && !TokenHelper.getBoolean(
                TokenHelper.getSysStorage(context),
                TOK.HINT_NO_SHOW_AGAIN_CONSUMPTION, false)
        ) {
            DialogConsumption(model)
        }
    }
}

@Composable
fun BuildLightingSwitch(model: DashboardViewModel?) {
    // When the status is null, the whole row is left out, not shown in an off state.
    val status = model?.currentDevice?.settings?.ledEarbudStatus
    if (status != null) {
        // The change callback is remembered with model as key, so it is rebuilt only when the
        // model instance changes.
        RowWithSwitchAndDivider(
            modifier = Modifier
                .padding(top = Converter.pxToDp(24.0))
                .padding(horizontal = Converter.pxToDp(16.0)),
            title = stringResource(id = R.string.lighting_switch),
            checked = status,
            weight = FontWeight.W500,
            dividerHeight = 24.0,
            onCheckedChange = remember(model) {
                { context: Context, enabled: Boolean ->
                    model?.ledSetEnable(
                        context, enabled
                    )
                }
            },
        )
    }
}

/**
 * Draws the content and, when showMask is true, lays a box over it with matchParentSize, filled
 * with the screen background at 60% alpha to dim the controls.
 */
@Composable
private fun BuildMaskArea(showMask: Boolean, content: @Composable () -> Unit) {
    Box {
        Column(horizontalAlignment = Alignment.Start) {
            content()
        }
        if (showMask) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(CustomTheme.colors.controlBackgroundBackground.copy(alpha = 0.6f))
                    .clickable(enabled = false) { }
            )
        }
    }
}

/**
 * The dropdown title shows the name of the current effect, or nothing when it is unknown; a tap
 * only sets the file-level flag, and LightingScreen then opens the selection dialog.
 */
@Composable
fun BuildLightingEffect(model: DashboardViewModel?) {
    ComponentWithDivider(
        modifier = Modifier
            .padding(top = Converter.pxToDp(16.0))
            .padding(horizontal = Converter.pxToDp(16.0)),
        padding = 24.0
    ) {
        Text(
            text = stringResource(R.string.gtb_lighting_effect),
            modifier = Modifier
                .padding(vertical = Converter.pxToDp(16.0)),
            color = CustomTheme.colors.statesPrimary,
            fontSize = Converter.pxToSp(14.0),
            fontWeight = FontWeight.W500,
            fontFamily = Roboto,
            textAlign = TextAlign.Start,
        )
        DropDownMenu(
            title = model?.currentDevice?.settings?.ledEarbudEffect?.let {
                Converter.getName(
                    it
                )
            },
            width = 328,
            fontSize = 16,
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            fontColor = CustomTheme.colors.statesPrimary,
        ) { isDropDownMenuClicked = true }
    }
}

@Composable
fun BuildBrightness(context: Context, model: DashboardViewModel?) {
    // Five labels in slider order, matching the 0, 25, 50, 75 and 100 levels that LightingScreen
    // snaps to.
    val radioStatus = listOf(
        Converter.getName(BrightnessStatus.PERCENTAGE_0),
        Converter.getName(BrightnessStatus.PERCENTAGE_25),
        Converter.getName(BrightnessStatus.PERCENTAGE_50),
        Converter.getName(BrightnessStatus.PERCENTAGE_75),
        Converter.getName(BrightnessStatus.PERCENTAGE_100)
    )
    ComponentWithDivider(
        modifier = Modifier
            .padding(top = Converter.pxToDp(25.0))
            .padding(horizontal = Converter.pxToDp(16.0)), padding = 24.0
    ) {

        // Kept across recompositions, but the assignment below overwrites it with the model's
        // stored level each time this block recomposes, so the model value is what the slider
        // shows.
        val state = remember {
            mutableStateOf(0f)
        }

        val effect = model?.currentDevice?.settings?.ledEarbudEffect
        // Chooses the brightness field that belongs to the active effect; an unknown effect or
        // missing settings gives null.
        val level = model?.currentDevice?.settings?.let {
            when (effect) {
                LedEffectStatus.STATIC -> it.ledEarbudStaticBrightness
                LedEffectStatus.BREATHING -> it.ledEarbudBreathingBrightness
                LedEffectStatus.STROBING -> it.ledEarbudStrobingBrightness
                else -> null
            }
        }

        // Converts percent to the slider's 0 to 1 range, e.g. 75 becomes 0.75f and null becomes
        // 0f.
        state.value = (level?:0) / 100f

        Text(
            text = stringResource(R.string.gtb_lighting_brightness),
            modifier = Modifier.padding(bottom = Converter.pxToDp(10.0)),
            color = CustomTheme.colors.statesPrimary,
            fontSize = Converter.pxToSp(14.0),
            fontWeight = FontWeight.W500,
            fontFamily = Roboto,
            textAlign = TextAlign.Start,
        )
        // During a drag each value is sent unsnapped, e.g. 0.62f becomes 62, with false as the
        // third argument; snapping to 50 waits until onValueChangeFinished sets isFinish.
        HorizontalGradientSlider(values = radioStatus,
            value = state.value,
            onValueChange = {
                            state.value = it
                            model?.ledSetBrightness(
                                context,
                                (it * 100).toInt(),
                                false
                            )
                },
            onValueChangeFinished = { isFinish = true },
        )
    }
}

/**
 * Shows nothing when model is null; otherwise shows a dialog with a checkbox and a single OK
 * button bound to onConsumptionOkClicked.
 */
@Composable
private fun DialogConsumption(model: DashboardViewModel?)
{
    if (model != null) {
        // Starts true and, once dismissed, stays false while this composable remains in
        // composition; a fresh entry into composition shows the dialog again.
        val isShowDialog = remember {
            mutableStateOf(true)
        }
        val buttons = listOf(
            Pair(stringResource(id = R.string.ok), model::onConsumptionOkClicked),
        )
        if (isShowDialog.value) {
            Dialog(
                title = stringResource(R.string.gtb_lighting_power_consumption_dialog_title),
                content = stringResource(R.string.gtb_lighting_power_consumption_dialog_note),
                fontFamily = SF_Pro,
                containerPaddingTop = 320,
                buttons = buttons,
                height = 220,
                onDismiss = {
                    isShowDialog.value = false
                },
                isShowCheckBox = true
            )
        }
    }
}
