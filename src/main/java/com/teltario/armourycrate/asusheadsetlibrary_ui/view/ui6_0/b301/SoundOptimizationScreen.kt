/*
 * Compose screen for a headset's audio settings: it shows the headset image and name, an audio
 * profile drop-down, a row that opens the equalizer screen and, unless hidden, a bass boost switch
 * with a slider. All values are read from the current device settings held by DashboardViewModel,
 * and changes are sent back through its setter methods. Two file-level states link the parts.
 * isDropDownMenuClicked is set by the drop-down row and opens the profile dialog in
 * SoundOptimizationScreen. isFinish is set when the slider is released and makes the next
 * composition of that screen apply the bass boost and save the settings.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Segoe_UI
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.ComponentWithDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenu
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenuDialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.HorizontalGradientSlider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconReset
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.RowWithArrow
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.RowWithSwitchAndDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

// Set when the bass boost slider is released; the change is applied and saved on the next composition.
private var isFinish by mutableStateOf(false)
/**
 * Set to true by the drop-down row and back to false by the dialog's onDismiss. As a top-level
 * property it outlives the screen, so its last value is still in place when the screen is composed
 * again.
 */
private var isDropDownMenuClicked by mutableStateOf(false)

/**
 * Root of the screen. It builds the profile list, tells the model once that the screen appeared,
 * flushes a pending bass boost change, then draws the scaffold and, when requested, the profile
 * dialog over it. A null model renders the layout with empty or default values and makes every
 * model call a no-op.
 */
@Composable
fun SoundOptimizationScreen(
    navHostController: NavHostController,
    model: DashboardViewModel?
) {
    val context = LocalContext.current
    // Rebuilt on every composition from the keys of audioProfileMap, as (spinnerID, display name)
    // pairs in ascending spinnerID order. For example, keys with spinnerIDs 3, 1, 2 give the order
    // 1, 2, 3. Because the sorted set compares only spinnerID, two profiles sharing an ID keep
    // just one entry. A missing model, device or map gives an empty list.
    val items =
        run {
            val list = ArrayList<Pair<Int, String>>()
            val audioProfileMap = model?.currentDevice?.settings?.audioProfileMap
            val profiles = audioProfileMap?.keys ?: emptySet()
            val sortedProfiles = profiles.toSortedSet(compareBy { it.spinnerID })
            sortedProfiles.forEach {
                list.add(Pair(it.spinnerID, Converter.getName(it)))
            }
            list
        }

    // remember with no keys runs its block only when this call first enters composition, so the
    // appeared hook fires once per visit and not on each recomposition. The true value is only
    // there so the block returns something.
    remember {
        model?.onSoundOptimizationScreenAppeared(context)
        true
    }

    // Reading isFinish here subscribes this composable to it, so releasing the slider recomposes
    // the screen and runs this block. The current profile's EQ settings are pushed to the device
    // only when both the profile and its map entry exist, but saveSettings runs whenever settings
    // is non-null. Clearing the flag at the end stops later recompositions from saving again.
    if (isFinish) {
        val settings = model?.currentDevice?.settings
        val audioProfile = settings?.audioProfile
        val currentEQSettings = audioProfile?.value?.let { settings?.audioProfileMap?.get(it) }
        currentEQSettings?.let {
            model?.currentDevice?.setBassBoostInfo(it)
        }
        settings?.saveSettings(context)
        isFinish = false
    }

    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // The transparent container lets the Surface colour show through. innerPadding from
            // the top bar is applied after the 16 px side padding and before vertical scrolling,
            // so the scrollable area starts below the bar.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = stringResource(id = R.string.audio),
                        navigationIcon = {
                            IconPop(
                                onClick =
                                    remember(navHostController, model, context) {
                                        {
                                            // The back stack is popped before the model is told
                                            // the screen disappeared, the same pairing used when
                                            // moving to the equalizer screen.
                                            navHostController.popBackStack()
                                            model?.onSoundOptimizationScreenDisappeared(context)
                                        }
                                    }
                            )
                        },
                        actions = {
                            IconReset(resetCB = remember(model, context) { { model?.resetAudio(context) } })
                        }
                    )
                },
                containerColor = Color.Transparent,
                content = { innerPadding ->
                    Column(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .padding(horizontal = Converter.pxToDp(16.0))
                                .padding(innerPadding)
                                .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        BuildHeadset(model)
                        BuildSoundOptimizationTitle()
                        BuildSoundOptimizationArea(
                            context,
                            navHostController,
                            model
                        )
                    }
                }
            )
        }

        // Drawn after the Surface inside the theme, so the dialog sits on top of the screen.
        // Cancel does nothing, OK passes the chosen ID to setAudioProfile, and any dismissal
        // clears the flag that keeps the dialog shown.
        if (isDropDownMenuClicked) {
            DropDownMenuDialog(
                title = stringResource(id = R.string.gtb_audio_profile),
                items = items,
                dialogWidth = 320,
                dialogHeight = 500,
                listWidth = 300,
                buttonList =
                    listOf(
                        "${stringResource(id = R.string.cancel)}" to remember { { _: Int, _: Context -> } },
                        "${stringResource(id = R.string.ok)}" to
                            remember(model) {
                                { audioProfileID: Int, context: Context ->
                                    model?.setAudioProfile(context, audioProfileID)
                                }
                            }
                    ),
                buttonWidth = 138,
                onDismiss = remember {
                    {
                        isDropDownMenuClicked = false
                    }
                },
                initialSelectedId = model?.currentDevice?.settings?.audioProfile?.value?.uniqueID,
                context = context
            )
        }
    }
}

/**
 * Header with a fixed-size headset picture and the device name centred under it. The name is empty
 * when there is no model or device.
 */
@Composable
private fun BuildHeadset(model: DashboardViewModel?) {
    Column(
        modifier =
            Modifier
                .padding(bottom = Converter.pxToDp(27.0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier =
                Modifier
                    .padding(top = Converter.pxToDp(20.0), bottom = Converter.pxToDp(10.0))
                    .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.dashboard_screen_headset),
                contentDescription = "",
                modifier =
                    Modifier
                        .size(
                            width = Converter.pxToDp(120.0),
                            height = Converter.pxToDp(106.0)
                        )
            )
        }
        Text(
            text = model?.currentDevice?.name ?: "",
            modifier =
                Modifier
                    .width(Converter.pxToDp(300.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Section title row. The decoration image's 8 px end padding is taken from inside its 32 px width,
 * not added beside it, and both children are centred vertically despite the row's Bottom
 * alignment.
 */
@Composable
private fun BuildSoundOptimizationTitle() {
    Row(
        modifier =
            Modifier
                .padding(top = Converter.pxToDp(10.0), bottom = Converter.pxToDp(30.0))
                .fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = R.drawable.sound_optimization_screen_title_deco),
            contentDescription = "",
            modifier =
                Modifier
                    .size(
                        width = Converter.pxToDp(32.0),
                        height = Converter.pxToDp(12.0)
                    ).padding(end = Converter.pxToDp(8.0))
                    .align(Alignment.CenterVertically)
        )
        Text(
            text = stringResource(id = R.string.sound_optimization),
            modifier =
                Modifier
                    .align(Alignment.CenterVertically),
            color = CustomTheme.colors.statesPrimary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W600,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * Stacks the profile selector, the equalizer entry and the bass boost controls in that order.
 */
@Composable
private fun BuildSoundOptimizationArea(
    context: Context,
    controller: NavHostController,
    model: DashboardViewModel?
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BuildDropDownMenu(model = model)
        BuildEqualizerButton(context, controller, model)
        // The check is against an explicit false, so a null model (null compared with false) hides
        // the bass boost row just like hideBassBoost being true.
        if (model?.hideBassBoost == false)
            BuildBassBoot(model)
    }
}

/**
 * Nothing is drawn when the model, device, settings or audioProfile is null. Otherwise the title
 * is the display name of the active profile, and a tap only raises isDropDownMenuClicked for the
 * parent screen to react to.
 */
@Composable
private fun BuildDropDownMenu(model: DashboardViewModel?) {
    model?.currentDevice?.settings?.audioProfile?.let {
        DropDownMenu(
            modifier =
                Modifier
                    .padding(bottom = Converter.pxToDp(12.0)),
            title = Converter.getName(it.value),
            width = 327,
            fontSize = 16,
            fontWeight = FontWeight.W400,
            fontFamily = Segoe_UI,
            fontColor = CustomTheme.colors.statesPrimary,
            onDropDownMenuClicked = remember { { isDropDownMenuClicked = true } }
        )
    }
}

/**
 * Row that navigates to the "EqualizerScreen" route and, on the trailing side, shows the active
 * equalizer preset name or the "off" text.
 */
@Composable
private fun BuildEqualizerButton(
    context: Context,
    controller: NavHostController,
    model: DashboardViewModel?
) {
    ComponentWithDivider(
        modifier = Modifier.padding(top = Converter.pxToDp(16.0)),
        padding = 16.0,
        content = {
            RowWithArrow(
                modifier =
                    Modifier
                        .clickable(
                            onClick =
                                remember(controller, model, context) {
                                    {
                                        controller.navigate("EqualizerScreen")
                                        model?.onSoundOptimizationScreenDisappeared(context)
                                    }
                                }
                        ),
                title = stringResource(id = R.string.audio_effect_equalizer),
                fontSize = 14,
                weight = FontWeight.W400,
                family = SF_Pro,
                color = CustomTheme.colors.statesPrimary,
                content = {
                    val currentEQSettings =
                        model?.currentDevice?.settings?.let {
                            // Looks up the EQ settings stored for the active audio profile; the
                            // result is null when any link in the chain or the map entry is
                            // missing.
                            val audioProfileMap = it.audioProfileMap
                            val audioProfile = it.audioProfile
                            audioProfile?.value?.let { audioProfileMap?.get(it) }
                        }

                    val isEQOpened =
                        !(currentEQSettings != null && currentEQSettings.isEqualizer?.value == false)

                    val text =
                        if (isEQOpened) {
                            // isEQOpened is false only when settings exist and isEqualizer is
                            // explicitly false, so null settings or a null isEqualizer count as
                            // opened. Missing settings therefore still reach this branch and fall
                            // back to the "off" text because eqProfile is null; with isEqualizer
                            // true and an eqProfile set, the preset name is shown.
                            currentEQSettings?.eqProfile?.value?.let { Converter.getName(it) }
                                ?: stringResource(id = R.string.hotkey_off)
                        } else {
                            // Equalizer explicitly switched off for the current profile.
                            stringResource(id = R.string.hotkey_off)
                        }

                    Text(
                        text = text,
                        modifier =
                            Modifier
                                .width(Converter.pxToDp(150.0))
                                .padding(horizontal = Converter.pxToDp(8.0)),
                        color = CustomTheme.colors.statesPrimary,
                        fontSize = Converter.pxToSp(14.0),
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto,
                        textAlign = TextAlign.End
                    )
                }
            )
        }
    )
}

/**
 * Bass boost switch and level slider for the active profile's EQ settings. The switch state and
 * the slider's enabled state both come from isBassBoost, treated as off when absent.
 */
@Composable
fun BuildBassBoot(model: DashboardViewModel?) {
    val settings = model?.currentDevice?.settings
    val audioProfile = settings?.audioProfile
    val currentEqSettings = audioProfile?.value?.let { settings?.audioProfileMap?.get(it) }
    // The 0f start value is replaced on every composition by the stored bassBoostDbRatio, so this
    // local state holds a dragged value only until the next recomposition. It becomes null when no
    // EQ settings exist for the profile.
    var sliderValue by remember { mutableStateOf<Float?>(0f) }
    sliderValue = currentEqSettings?.bassBoostDbRatio?.value
    // Toggling calls setBassBoost with the new state and the Context supplied by the row control;
    // this path does not go through isFinish.
    RowWithSwitchAndDivider(
        modifier =
            Modifier
                .padding(top = Converter.pxToDp(16.0)),
        title = stringResource(id = R.string.audio_effect_bass_boost),
        checked = currentEqSettings?.isBassBoost?.value ?: false,
        onCheckedChange = remember(model) { { context: Context, isChecked: Boolean -> model?.setBassBoost(context, isChecked) } },
        content = {
            // GradientSlider
            HorizontalGradientSlider(
                value = sliderValue,
                isEnabled = currentEqSettings?.isBassBoost?.value,
                onValueChange =
                    remember(model) {
                        { v: Float ->
                            sliderValue = v
                            // Each drag step forwards the value to the model immediately. Applying
                            // it to the device and saving wait for the release, when
                            // onValueChangeFinished sets isFinish and SoundOptimizationScreen
                            // handles it on its next composition.
                            model?.setBassBoostValue(sliderValue)
                        }
                    },
                onValueChangeFinished = remember { { isFinish = true } }
            )
        }
    )
}
