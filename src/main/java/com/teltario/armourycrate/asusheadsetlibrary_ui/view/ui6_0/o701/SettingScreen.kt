/*
 * Builds a Jetpack Compose settings page for a headset: a top bar with a back icon, then a
 * scrollable column with the headset picture and name, a hotkey row and a voice prompt language
 * selector. The selector row sets a flag on the shared PageSettings, and SettingScreen shows a
 * language dialog while that flag is true. The dialog's OK button hands the chosen code to the
 * view model. The view model is told when the screen first appears and again when the back icon is
 * pressed. A nonzero device status code is drawn faintly in the bottom-end corner.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceSettingsO701
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Segoe_UI
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.ComponentWithDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenu
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenuDialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.RowWithArrow
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusO701

/**
 * Entry composable for the page; model may be null, in which case every model call is skipped and
 * the screen falls back to an empty name, no preselected language and no status code.
 */
@Suppress("FunctionName", "NAME_SHADOWING")
@Composable
fun SettingScreen(
    context: Context,
    navHostController: NavHostController,
    model: DashboardViewModel?,
    pageSettings: PageSettings
) {
    // Rebuilt on every recomposition as (command code, display name) pairs, in the declaration
    // order of VPLanguageStatusO701, and passed to the dialog as its option list.
    val pairList = ArrayList<Pair<Int, String>>()
    // A keyless remember runs its block only on the first composition of this call site, so
    // onSettingsScreenAppeared fires once per visit rather than on each recomposition; the
    // returned true is only a value for remember to hold.
    remember {
        model?.onSettingsScreenAppeared(context)
        true
    }
    // Each enum entry contributes its cmd as the code and Converter.getName as the label, so the
    // dialog lists exactly the values the enum defines.
    VPLanguageStatusO701.values().forEach {
        pairList.add(Pair(first = it.cmd, second = Converter.getName(it)))
    }

    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            Scaffold(
                modifier = Modifier,
                containerColor = Color.Transparent,
                topBar = {
                    TopAppBar(
                        title = stringResource(R.string.settings),
                        navigationIcon = {
                            IconPop {
                                // The back stack is popped first, then the view model is notified;
                                // within this file this is the only counterpart to the
                                // onSettingsScreenAppeared call above.
                                navHostController.popBackStack()
                                model?.onSettingsScreenDisappeared(context)
                            }
                        }
                    )
                }) { innerPadding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Horizontal padding of 16 goes through Converter.pxToDp like the other sizes
                    // here, and verticalScroll lets the three sections overflow the screen height.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                horizontal = Converter.pxToDp(16.0)
                            )
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        BuildHeadset(model)
                        BuildHotKeyButton(navHostController)
                        BuildVoicePromptLanguage(model, pageSettings)


                    }
                    // The outer null check lets the inner block use model without a safe call, and
                    // the inner check hides the label for status 0. For example, status 5 shows
                    // "(5)", while null or 0 shows nothing.
                    if (model?.currentDevice?.settings?.deviceStatusCode != null) {
                        if (model.currentDevice?.settings?.deviceStatusCode != 0) {
                            Text(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(
                                        0.dp,
                                        0.dp,
                                        Converter.pxToDp(2.0),
                                        0.dp
                                    ),
                                text = "(${model.currentDevice?.settings?.deviceStatusCode})",
                                color = CustomTheme.colors.colorControlControlPrimary.copy(alpha = 0.3f),
                                fontSize = Converter.pxToSp(12.0),
                                fontWeight = FontWeight(500),
                                fontFamily = Roboto
                            )
                        }
                    }


                    // Shown only while the flag set by BuildVoicePromptLanguage is true, and
                    // onDismiss clears it. Each button is a label paired with a lambda taking a
                    // code and a second value. Cancel ignores both; OK passes them to
                    // setPromptLanguage in reversed order (second value, then code). The
                    // preselected value is voicePromptLanguage only when the settings object is a
                    // DeviceSettingsO701; otherwise it is null.
                    if (pageSettings.settingIsDropDownMenuClicked) {
                        DropDownMenuDialog(
                            title = stringResource(R.string.gtb_voice_prompt_language),
                            pairList,
                            dialogWidth = 320,
                            dialogHeight = 500,
                            listWidth = 250,
                            buttonList = listOf(
                                Pair((stringResource(R.string.cancel))) { _, _ ->
                                    // doNothing
                                },
                                Pair((stringResource(R.string.ok))) { code, c ->
                                    model?.setPromptLanguage(c, code)
                                }
                            ),
                            buttonWidth = 138,
                            onDismiss = {
                                pageSettings.settingIsDropDownMenuClicked = false
                            },
                            (model?.currentDevice?.settings as? DeviceSettingsO701)?.voicePromptLanguage,
                            context = context,
                            rbColor = CustomTheme.colors.O701ControlRadioButtonRadioButtonPress
                            )
                    }

                }
            }
        }
    }
}

/**
 * Draws the headset image above the device name, with 24 of bottom padding separating it from the
 * rows below.
 */
@Suppress("FunctionName")
@Composable
private fun BuildHeadset(
    model: DashboardViewModel?,
) {
    Column(
        modifier = Modifier.padding(
            0.dp,
            0.dp,
            0.dp,
            Converter.pxToDp(24.0)
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .padding(
                    0.dp,
                    Converter.pxToDp(20.0),
                    0.dp,
                    Converter.pxToDp(10.0)
                )
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The empty contentDescription leaves the picture with no spoken label.
            Image(
                painter = painterResource(id = R.drawable.o701_dashboard_screen_headset),
                contentDescription = "",
                modifier = Modifier.size(
                    width = Converter.pxToDp(120.0),
                    height = Converter.pxToDp(106.0)
                )
            )
        }
        // Falls back to an empty string when the model, the device or its name is missing, so the
        // Text still lays out.
        val name = model?.currentDevice?.name ?: ""

        Text(
            text = name,
            modifier = Modifier,
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight(400),
            fontFamily = Roboto,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * A row with a trailing arrow that opens the hotkey page.
 */
@Suppress("FunctionName")
@Composable
private fun BuildHotKeyButton(
    controller: NavHostController
) {
    ComponentWithDivider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                0.dp,
                Converter.pxToDp(24.0),
                0.dp,
                0.dp
            ),
        padding = 0.0,
        dividerHeight = 24.0,
        content = {
            RowWithArrow(
                modifier = Modifier.clickable {
                    // Navigates by the literal route "HotkeyScreen", so this string has to match a
                    // route registered with the same NavHostController or navigate fails.
                    controller.navigate("HotkeyScreen")
                },
                title = stringResource(id = R.string.o701_gtb_hotkey),
                width = 200.0,
                fontSize = 14,
                weight = FontWeight.W500,
                family = Roboto,
                color = CustomTheme.colors.statesPrimary
            )
        }
    )
}

/**
 * Shows the current voice prompt language and opens the selection dialog. It does not change the
 * language itself; it only sets settings.settingIsDropDownMenuClicked, which SettingScreen reads.
 */
@Suppress("FunctionName")
@Composable
private fun BuildVoicePromptLanguage(
    model: DashboardViewModel?,
    settings: PageSettings
) {
    // The current code falls back to -1 when the model, device or settings is missing. If
    // VPLanguageStatusO701.fromUniqueID finds no entry for the code, the menu title is an empty
    // string rather than a name, so an unknown or absent language shows a blank selector.
    ComponentWithDivider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp, Converter.pxToDp(24.0), 0.dp, 0.dp),
        padding = 0.0,
        dividerHeight = 20.0,
        content = {
            Text(
                text = stringResource(id = R.string.gtb_voice_prompt_language),
                modifier = Modifier,
                color = CustomTheme.colors.statesPrimary,
                fontSize = Converter.pxToSp(14.0),
                fontWeight = FontWeight(500),
                fontFamily = Roboto,
                textAlign = TextAlign.Start
            )
            val id = model?.currentDevice?.settings?.voicePromptLanguage ?: -1
            val languageName = VPLanguageStatusO701.fromUniqueID(id)?.let { Converter.getName(it) } ?: ""
            DropDownMenu(
                modifier = Modifier.padding(
                    0.dp, Converter.pxToDp(12.0), 0.dp, 0.dp
                ),
                title = languageName,
                width = 327,
                fontSize = 16,
                fontWeight = FontWeight(400),
                fontFamily = Segoe_UI,
                fontColor = CustomTheme.colors.statesPrimary,
                onDropDownMenuClicked = {
                    settings.settingIsDropDownMenuClicked = true
                }
            )
        }
    )
}
