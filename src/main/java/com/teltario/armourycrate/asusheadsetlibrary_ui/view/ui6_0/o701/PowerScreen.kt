/*
 * Renders the power settings page for a headset. It shows a picture of the device and its name,
 * battery levels for the left earbud, the right earbud and the case, a picker for the low power
 * threshold with a voice-prompt checkbox, and a picker for the idle time. Values come from the
 * DashboardViewModel's current device settings, read on each composition, and user choices go back
 * through model calls such as powerSetLowPowerThreshold, powerSetIdleTime and
 * powerSetLowPowerPromptSwitch. Each picker talks to its dialog through a flag on PageSettings: a
 * menu click sets the flag, PowerScreen composes the matching DropDownMenuDialog while the flag is
 * true, and the dialog's onDismiss callback clears it.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.foundation.Image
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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController

import com.teltario.armourycrate.asusheadsetlibrary_core.device.IdleStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.LowPowerStatus
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Segoe_UI
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.BatteryControl
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.ComponentWithDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenu
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenuDialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Earbud
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus

/**
 * Entry composable for the page. The model may be null: every read then falls back to an empty or
 * default value, and every model call is skipped through a safe call. settings must be the same
 * PageSettings instance that the drop-down menus write to, because the dialogs below are driven by
 * its two flags.
 */
@Composable
fun PowerScreen(context: Context, controller: NavHostController, model: DashboardViewModel?, settings: PageSettings) {
    // Lists the low power choices as uniqueID-to-display-name pairs, with NEVER first and then 10
    // to 50 percent. The dialog hands the uniqueID of the picked row to the OK action. The list is
    // rebuilt on every composition of PowerScreen.
    val lowPowerThresholds = mutableListOf<Pair<Int, String>>(
        LowPowerStatus.NEVER.uniqueID to Converter.getName(LowPowerStatus.NEVER),
        LowPowerStatus.PERCENTAGE_10.uniqueID to Converter.getName(LowPowerStatus.PERCENTAGE_10),
        LowPowerStatus.PERCENTAGE_20.uniqueID to Converter.getName(LowPowerStatus.PERCENTAGE_20),
        LowPowerStatus.PERCENTAGE_30.uniqueID to Converter.getName(LowPowerStatus.PERCENTAGE_30),
        LowPowerStatus.PERCENTAGE_40.uniqueID to Converter.getName(LowPowerStatus.PERCENTAGE_40),
        LowPowerStatus.PERCENTAGE_50.uniqueID to Converter.getName(LowPowerStatus.PERCENTAGE_50),
    )

    // Lists the idle choices as uniqueID-to-display-name pairs, with NEVER first and then 2 to 15
    // minutes. They feed the idle dialog in the same way the low power list feeds its dialog.
    val idleTimes = mutableListOf<Pair<Int, String>>(
        IdleStatus.NEVER.uniqueID to Converter.getName(IdleStatus.NEVER),
        IdleStatus.MINUTE_2.uniqueID to Converter.getName(IdleStatus.MINUTE_2),
        IdleStatus.MINUTE_3.uniqueID to Converter.getName(IdleStatus.MINUTE_3),
        IdleStatus.MINUTE_5.uniqueID to Converter.getName(IdleStatus.MINUTE_5),
        IdleStatus.MINUTE_10.uniqueID to Converter.getName(IdleStatus.MINUTE_10),
        IdleStatus.MINUTE_15.uniqueID to Converter.getName(IdleStatus.MINUTE_15),
    )

    // Notify the view model only once, on the first composition of the screen.
    remember {
        // The trailing true is only a value for remember to cache; the call is the point. With a
        // null model nothing is sent.
        model?.onPowerScreenAppeared(context)
        true
    }

    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // containerColor is transparent, so the Surface color set above shows behind the
            // Scaffold content.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = stringResource(id = R.string.power),
                        navigationIcon = {
                            val back: () -> Unit = remember(controller, model, context) {
                                {
                                    // Pops the navigation entry first, then tells the model the
                                    // screen is gone. Within this file, this top-bar icon is the
                                    // only path that calls onPowerScreenDisappeared. The lambda is
                                    // remembered against controller, model and context, so IconPop
                                    // gets the same instance until one of those changes.
                                    controller.popBackStack()

                                    model?.onPowerScreenDisappeared(context)
                                }
                            }

                            IconPop(back)
                        }
                    )
                },
                containerColor = Color.Transparent
            ) {
                // padding(it) applies the Scaffold's content padding so the page starts below the
                // top bar. The Box lets the status code text overlay the scrolling column at its
                // bottom-right corner.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(it),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Scrollable column holding the four sections in a fixed order: headset,
                    // battery, low power mode and idle mode.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = Converter.pxToDp(16.0))
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        BuildHeadset(model)
                        BuildBatteryStatus(model)
                        BuildLowPowerMode(model, settings)
                        BuildIdleMode(model, settings)
                    }

                    // A non-zero device status code is shown in the bottom-right corner.
                    if (model?.currentDevice?.settings?.deviceStatusCode != null && model?.currentDevice?.settings?.deviceStatusCode != 0) {
                        // Example: a status code of 5 renders as "(5)" at 30 percent opacity. A
                        // null or 0 code renders nothing.
                        Text(
                            text = "(${model?.currentDevice?.settings?.deviceStatusCode})",
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = Converter.pxToDp(2.0)),
                            color = CustomTheme.colors.colorControlControlPrimary.copy(alpha = 0.3f),
                            fontSize = Converter.pxToSp(12.0),
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto
                        )
                    }
                }
            }
        }

        // The dialog is composed outside the Surface but inside the theme, and only while the flag
        // raised by BuildLowPowerModeDropDownMenu stays true.
        if (settings.powerIsLowPowerDropDownMenuClicked) {
            val title = stringResource(id = R.string.gtb_low_power_mode)
            // Each action takes (uniqueID, Context). Cancel ignores both. OK forwards the selected
            // uniqueID and the given context to the model. The OK lambda is remembered per model,
            // so its identity is stable across recompositions.
            val buttons = listOf<Pair<String, (Int, Context) -> Unit>>(
                Pair(stringResource(id = R.string.cancel)) { _: Int, _: Context -> },
                Pair(stringResource(id = R.string.ok), remember(model) {
                    { uniqueID: Int, ctx: Context ->
                        model?.powerSetLowPowerThreshold(ctx, uniqueID)
                    }
                })
            )
            // Clearing the flag is what stops this dialog from being composed. The lambda is
            // remembered per settings instance.
            val dismissDialog = remember(settings) {
                {
                    settings.powerIsLowPowerDropDownMenuClicked = false
                }
            }
            // initialSelectedId is the device's stored batteryLowPowerValue, so the dialog can
            // open on the current choice. It is null when there is no model, device or value.
            DropDownMenuDialog(
                title = title,
                items = lowPowerThresholds,
                dialogWidth = 320,
                dialogHeight = 600,
                listWidth = 300,
                buttonList = buttons,
                buttonWidth = 138,
                onDismiss = dismissDialog,
                initialSelectedId = model?.currentDevice?.settings?.batteryLowPowerValue,
                context = context
            )
        }

        // Follows the same flow as the low power dialog, but is driven by
        // powerIsIdleDropDownMenuClicked and writes through powerSetIdleTime. The two blocks are
        // independent, so both dialogs are composed if both flags are true.
        if (settings.powerIsIdleDropDownMenuClicked) {
            val title = stringResource(id = R.string.gtb_idle_mode)
            val buttons = listOf<Pair<String, (Int, Context) -> Unit>>(
                Pair(stringResource(id = R.string.cancel)) { _: Int, _: Context -> },
                Pair(stringResource(id = R.string.ok), remember(model) {
                    { uniqueID: Int, ctx: Context ->
                        model?.powerSetIdleTime(ctx, uniqueID)
                    }
                })
            )
            val dismissDialog = remember(settings) {
                {
                    settings.powerIsIdleDropDownMenuClicked = false
                }
            }
            // The preselected entry comes from batteryIdleTime, the stored idle setting of the
            // current device.
            DropDownMenuDialog(
                title = title,
                items = idleTimes,
                dialogWidth = 320,
                dialogHeight = 600,
                listWidth = 300,
                buttonList = buttons,
                buttonWidth = 138,
                onDismiss = dismissDialog,
                initialSelectedId = model?.currentDevice?.settings?.batteryIdleTime,
                context = context
            )
        }
    }
}

/**
 * Shows a fixed headset drawing above the current device name. The name falls back to an empty
 * string, so the text still takes its 300-px-wide slot when no device is present.
 */
@Composable
private fun BuildHeadset(model: DashboardViewModel?) {
    Column(
        modifier = Modifier
            .padding(bottom = Converter.pxToDp(27.0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .padding(Converter.pxToDp(20.0))
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The drawing size is given in pixels (120 by 106) and converted to dp through
            // Converter.
            Image(
                painter = painterResource(id = R.drawable.o701_dashboard_screen_headset),
                contentDescription = "",
                modifier = Modifier.size(
                    width = Converter.pxToDp(120.0),
                    height = Converter.pxToDp(106.0)
                )
            )
        }

        Text(
            text = model?.currentDevice?.name ?: "",
            modifier = Modifier.width(Converter.pxToDp(300.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Lays out three equal-weight slots: left earbud, right earbud and case. Each level falls back to
 * 0 when unknown. All three share earbudsChargingStatus and the single batteryHighConsumption flag
 * for isRed, so high consumption marks every slot at once.
 */
@Composable
private fun BuildBatteryStatus(model: DashboardViewModel?) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = Converter.pxToDp(10.0)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                BatteryControl(
                    level = model?.currentDevice?.settings?.batteryLeft ?: 0,
                    icon = painterResource(id = R.drawable.dashboard_screen_battery_left),
                    status = model?.currentDevice?.settings?.earbudsChargingStatus,
                    caseStatus = model?.currentDevice?.settings?.caseChargingStatus,
                    isRed = model?.currentDevice?.settings?.batteryHighConsumption ?: false,
                    earbud = Earbud.LEFT
                )
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                BatteryControl(
                    level = model?.currentDevice?.settings?.batteryRight ?: 0,
                    icon = painterResource(id = R.drawable.dashboard_screen_battery_right),
                    status = model?.currentDevice?.settings?.earbudsChargingStatus,
                    caseStatus = model?.currentDevice?.settings?.caseChargingStatus,
                    isRed = model?.currentDevice?.settings?.batteryHighConsumption ?: false,
                    earbud = Earbud.RIGHT
                )
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // With no case level, caseStatus is forced to ChargingCaseStatus.NONE and the
                // level to 0, whatever caseChargingStatus holds. Only a non-null batteryCase lets
                // the reported case status through. Example: batteryCase null with any
                // caseChargingStatus still passes NONE.
                if (model?.currentDevice?.settings?.batteryCase == null) {
                    BatteryControl(
                        level = model?.currentDevice?.settings?.batteryCase ?: 0,
                        icon = painterResource(id = R.drawable.dashboard_screen_battery_charging_case),
                        status = model?.currentDevice?.settings?.earbudsChargingStatus,
                        caseStatus = ChargingCaseStatus.NONE,
                        isRed = model?.currentDevice?.settings?.batteryHighConsumption ?: false,
                        earbud = Earbud.CASE
                    )
                } else {
                    BatteryControl(
                        level = model?.currentDevice?.settings?.batteryCase ?: 0,
                        icon = painterResource(id = R.drawable.dashboard_screen_battery_charging_case),
                        status = model?.currentDevice?.settings?.earbudsChargingStatus,
                        caseStatus = model?.currentDevice?.settings?.caseChargingStatus,
                        isRed = model?.currentDevice?.settings?.batteryHighConsumption ?: false,
                        earbud = Earbud.CASE
                    )
                }
            }
        }
        // Passes empty content, so this call adds only what ComponentWithDivider itself draws,
        // with a padding of 20.
        ComponentWithDivider(padding = 20.0) {}
    }
}

/**
 * Section with a heading, an explanatory note, the threshold picker and the voice-prompt checkbox,
 * in that order. The top offset comes from the modifier, and ComponentWithDivider gets its own
 * padding of 24.
 */
@Composable
private fun BuildLowPowerMode(model: DashboardViewModel?, settings: PageSettings) {
    ComponentWithDivider(
        modifier = Modifier.padding(top = Converter.pxToDp(24.0)),
        padding = 24.0
    ) {
        Text(
            text = stringResource(id = R.string.gtb_low_power_mode),
            color = CustomTheme.colors.statesPrimary,
            fontSize = Converter.pxToSp(14.0),
            fontWeight = FontWeight.W400,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )

        Text(
            text = stringResource(id = R.string.o701_gtb_low_power_mode_note),
            modifier = Modifier.padding(vertical = Converter.pxToDp(8.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )

        BuildLowPowerModeDropDownMenu(model, settings)
        BuildCheckbox(model)
    }
}

@Composable
private fun BuildLowPowerModeDropDownMenu(model: DashboardViewModel?, settings: PageSettings) {
    // The title is the display name of the stored threshold, looked up through
    // LowPowerStatus.fromUniqueID. Whenever that lookup returns null, the title passed is null
    // rather than a name.
    DropDownMenu(
        modifier = Modifier.padding(top = Converter.pxToDp(4.0), bottom = Converter.pxToDp(12.0)),
        title = LowPowerStatus.fromUniqueID(model?.currentDevice?.settings?.batteryLowPowerValue)?.let { Converter.getName(it) },
        width = 328,
        fontSize = 16,
        fontWeight = FontWeight.W400,
        fontFamily = Segoe_UI,
        fontColor = CustomTheme.colors.statesPrimary,
        onDropDownMenuClicked = remember(settings) {
            {
                // Only raises the flag. PowerScreen owns the choices and composes the dialog that
                // this flag reveals.
                settings.powerIsLowPowerDropDownMenuClicked = true
            }
        }
    )
}

/**
 * Public, unlike the other section builders. The checkbox shows the negation of
 * batteryLowPowerSwitch, and a tap sends the negation of the new checked value, so the model
 * always gets values in switch terms. Example: a switch value of true shows unchecked; checking
 * the box calls powerSetLowPowerPromptSwitch with false.
 */
@Composable
fun BuildCheckbox(model: DashboardViewModel?) {
    val context = LocalContext.current
    val initDisabledVoicePrompt = model?.currentDevice?.settings?.batteryLowPowerSwitch
    // A new state object is created on every composition and is never written. The value shown is
    // therefore the model's batteryLowPowerSwitch as read on this pass, and the box changes only
    // when that value changes and this composable runs again.
    val disabledVoicePrompt by mutableStateOf(initDisabledVoicePrompt)

    // With no switch value (null model, device or field), the whole row, label included, is left
    // out.
    disabledVoicePrompt?.let {
        Row(
            modifier = Modifier
                .padding(top = Converter.pxToDp(20.0))
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                modifier = Modifier.size(Converter.pxToDp(20.0)),
                checked = !it,
                onCheckedChange = remember(model, context) {
                    { isChecked: Boolean ->
                        model?.powerSetLowPowerPromptSwitch(context, !isChecked)
                    }
                },
                colors = CheckboxDefaults.colors(
                    checkedColor = CustomTheme.colors.controlCheckboxCheckboxNormal,
                    uncheckedColor = CustomTheme.colors.controlCheckboxCheckboxNormal,
                    checkmarkColor = CustomTheme.colors.controlCheckboxCheckboxCheck
                )
            )

            // The label sits 12 px to the right of the 20-px checkbox, and both are vertically
            // centred in the row.
            Text(
                text = stringResource(id = R.string.gtb_idle_mode_diable_voice_prompt),
                modifier = Modifier.padding(start = Converter.pxToDp(12.0)),
                color = CustomTheme.colors.statesPrimary,
                fontSize = Converter.pxToSp(14.0),
                fontWeight = FontWeight.W400,
                fontFamily = Roboto,
                textAlign = TextAlign.Start
            )
        }
    }
}

/**
 * Same layout as the low power section, with a heading, a hint and a picker, but without a
 * checkbox.
 */
@Composable
private fun BuildIdleMode(model: DashboardViewModel?, settings: PageSettings) {
    ComponentWithDivider(
        modifier = Modifier.padding(top = Converter.pxToDp(24.0)),
        padding = 24.0
    ) {
        Text(
            text = stringResource(id = R.string.gtb_idle_mode),
            color = CustomTheme.colors.statesPrimary,
            fontSize = Converter.pxToSp(14.0),
            fontWeight = FontWeight.W400,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )

        Text(
            text = stringResource(id = R.string.gtb_idle_mode_hint),
            modifier = Modifier.padding(vertical = Converter.pxToDp(8.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )

        BuildIdleModeDropDownMenu(model, settings)
    }
}

@Composable
private fun BuildIdleModeDropDownMenu(model: DashboardViewModel?, settings: PageSettings) {
    // The title is the display name of the stored idle time, looked up through
    // IdleStatus.fromUniqueID. It is null whenever that lookup returns null.
    DropDownMenu(
        modifier = Modifier.padding(top = Converter.pxToDp(4.0), bottom = Converter.pxToDp(12.0)),
        title = IdleStatus.fromUniqueID(model?.currentDevice?.settings?.batteryIdleTime)?.let { Converter.getName(it) },
        width = 328,
        fontSize = 16,
        fontWeight = FontWeight.W400,
        fontFamily = Segoe_UI,
        fontColor = CustomTheme.colors.statesPrimary,
        onDropDownMenuClicked = remember(settings) {
            {
                // Raises the idle flag, which makes PowerScreen compose the idle-time dialog.
                settings.powerIsIdleDropDownMenuClicked = true
            }
        }
    )
}
