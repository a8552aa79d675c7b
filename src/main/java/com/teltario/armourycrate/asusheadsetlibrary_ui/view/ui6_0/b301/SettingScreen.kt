/*
 * Shows the headset settings screen: the headset image and name, a hotkey row, a gaming-mode
 * switch and a voice-prompt language picker. On first composition it tells the view model the
 * screen appeared. System back and the toolbar icon both pop the back stack and then tell the view
 * model the screen disappeared. The file-level flag isDropDownMenuClicked links the picker row,
 * which sets it, to SettingScreen, which reads it to overlay DropDownMenuDialog; the dialog's
 * dismiss callback clears it. All device reads go through a nullable view model, so each piece
 * falls back to empty text, a hidden row or a null selection when nothing is connected.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import android.content.Context
import androidx.activity.compose.BackHandler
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
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceSettingsB301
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
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.RowWithSwitchAndDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusB301

/**
 * Snapshot state held at top level, outside any composition, so every SettingScreen shares one
 * flag. It keeps its value when the screen leaves and re-enters composition, and any write
 * recomposes the scopes that read it.
 */
private var isDropDownMenuClicked by mutableStateOf<Boolean>(value = false)

@Composable
fun SettingScreen(
    navHostController: NavHostController,
    model: DashboardViewModel?
) {
    val context = LocalContext.current

    // Rebuilt on every recomposition from the enum entries in declaration order. Each entry
    // becomes a pair of its cmd value and its display name from Converter.getName.
    val dropDownMenuItemList = ArrayList<Pair<Int, String>>()
    for (prompt in VPLanguageStatusB301.values()) {
        dropDownMenuItemList.add(Pair(prompt.cmd, Converter.getName(prompt)))
    }

    // An unkeyed remember runs its block only on the first composition of this call site, so the
    // appear notification fires once per entry into composition and not on each recomposition. The
    // Boolean result is thrown away.
    remember {
        model?.onSettingsScreenAppeared(context)
        true
    }

    // System back takes the same path as the toolbar back icon.
    BackHandler {
        // Pop first, then notify, in the same order as the toolbar icon below, so both exit paths
        // leave the view model in the same state.
        navHostController.popBackStack()
        model?.onSettingsScreenDisappeared(context)
    }

    AcheadsetandroidTheme {
        // A surface container using the 'background' color from the theme
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        stringResource(R.string.settings)
                    ) {
                        // Keyed remember keeps the same lambda instance across recompositions
                        // until the nav controller, model or context changes, so IconPop is not
                        // handed a new callback on every pass.
                        IconPop(remember(navHostController, model, context) {{
                                navHostController.popBackStack()
                                model?.onSettingsScreenDisappeared(context)
                            }
                        })
                    }
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = Converter.pxToDp(16.0))
                        .padding(innerPadding)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    BuildHeadset(model)
                    BuildHotKeyButton(navHostController, model)
                    BuildGamingMode(model)
                    BuildVoicePromptLanguage(model)
                }
                // The dialog sits in the Scaffold content after the Column, so it draws over the
                // settings list. Reading the flag here makes this scope recompose when the picker
                // row sets it or the dialog clears it.
                if (isDropDownMenuClicked) {
                    // Cancel does nothing. OK passes the chosen language id to setPromptLanguage.
                    // The dismiss lambda clears the shared flag. The current selection is the
                    // device's voicePromptLanguage only when its settings are DeviceSettingsB301,
                    // and null otherwise.
                    DropDownMenuDialog(
                        stringResource(R.string.gtb_voice_prompt_language),
                        dropDownMenuItemList,
                        320,
                        500,
                        250,
                        listOf(
                            Pair(stringResource(R.string.cancel), remember {{ _: Int, _: Context -> }}),
                            Pair(stringResource(R.string.ok), remember(model) {{ languageId: Int, context: Context -> model?.setPromptLanguage(context, languageId) }})
                        ),
                        138,
                        remember {{ isDropDownMenuClicked = false }},
                        (model?.currentDevice?.settings as? DeviceSettingsB301)?.voicePromptLanguage,
                        context
                    )
                }
            }
        }
    }
}

@Composable
private fun BuildHeadset(model: DashboardViewModel?) {
    Column(
        modifier = Modifier.padding(bottom = Converter.pxToDp(24.0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .padding(top = Converter.pxToDp(20.0), bottom = Converter.pxToDp(10.0))
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.dashboard_screen_headset),
                contentDescription = "",
                modifier = Modifier.size(Converter.pxToDp(120.0), Converter.pxToDp(106.0))
            )
        }
        // Shows an empty string when there is no model or no current device.
        Text(
            text = model?.currentDevice?.name ?: "",
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun BuildHotKeyButton(
    controller: NavHostController,
    model: DashboardViewModel?
) {
    ComponentWithDivider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(24.0)),
        padding = 24.0,
    ) {
        RowWithArrow(
            modifier = Modifier.clickable(onClick = remember(controller) {
                {
                    // This route string must match a destination registered on the controller's
                    // navigation graph, because navigation-compose throws for a route it cannot
                    // find.
                    controller.navigate("HotkeyScreen")
                }
            }),
            title = stringResource(R.string.gtb_hotkey),
            width = 200.0,
            fontSize = 14,
            weight = FontWeight.W500,
            family = Roboto,
            color = CustomTheme.colors.statesPrimary
        )
    }
}

@Composable
fun BuildGamingMode(model: DashboardViewModel?) {
    // The elvis return skips the whole row when the model, device, settings or gamingMode is null.
    // No empty placeholder row is drawn.
    val gamingModeStatus = model?.currentDevice?.settings?.gamingMode ?: return

    // The switch is checked only for GamingModeStatus.ON, so every other status value shows as
    // off.
    RowWithSwitchAndDivider(
        title = stringResource(R.string.gaming_mode),
        weight = FontWeight.W500,
        checked = gamingModeStatus == GamingModeStatus.ON,
        modifier = Modifier.padding(top = Converter.pxToDp(24.0)),
        dividerHeight = 20.0,
        onCheckedChange = remember(model) {{ context, isChecked -> model?.setGamingMode(context, isChecked) }}
    )
}

@Composable
private fun BuildVoicePromptLanguage(model: DashboardViewModel?) {
    ComponentWithDivider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(24.0)),
        padding = 20.0,
    ) {
        Text(
            text = stringResource(R.string.gtb_voice_prompt_language),
            color = CustomTheme.colors.statesPrimary,
            fontSize = Converter.pxToSp(14.0),
            fontWeight = FontWeight.W500,
            fontFamily = Roboto,
            textAlign = TextAlign.Start
        )

        DropDownMenu(
            modifier = Modifier.padding(top = Converter.pxToDp(12.0)),
            title = VPLanguageStatusB301.fromUniqueID(model?.currentDevice?.settings?.voicePromptLanguage ?: -1)?.let { Converter.getName(it) } ?: "",
            width = 327,
            fontSize = 16,
            fontWeight = FontWeight.W400,
            fontFamily = Segoe_UI,
            fontColor = CustomTheme.colors.statesPrimary,
            onDropDownMenuClicked =  remember { {
                // Writes the shared file-level flag, which causes SettingScreen to recompose and
                // open DropDownMenuDialog.
                isDropDownMenuClicked = true
            }}
        )
    }
}
