/*
 * Renders the headset power settings screen: a header with an image and the device name, three
 * battery gauges, a low power section and an idle section. PowerScreen tells the view model when
 * the screen first appears and, through the back icon, when it is left. It lays the four sections
 * out in a scrolling column. Each section's dropdown sets a file-level flag, and PowerScreen reads
 * that flag to show a selection dialog whose OK button sends the chosen uniqueID to the view
 * model. Displayed values are read from model.currentDevice.settings on each composition, and a
 * null model leaves every call skipped and every value at its empty or zero default.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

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
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToDp
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToSp
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Segoe_UI
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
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
 * These flags are held at file level rather than in remember, so each dialog's open or closed
 * state is shared by every PowerScreen and is kept when the screen leaves composition.
 */
private val lowPowerDropDownMenuClickedState = mutableStateOf(false)
private val idleDropDownMenuClickedState = mutableStateOf(false)

/**
 * Reading this property inside a composable reads the State value, so that composable recomposes
 * when the flag changes; writes come from the click and dismiss lambdas below.
 */
private var isLowPowerDropDownMenuClicked: Boolean
    get() = lowPowerDropDownMenuClickedState.value
    set(newValue) {
        lowPowerDropDownMenuClickedState.value = newValue
    }

/**
 * This works like isLowPowerDropDownMenuClicked but controls the idle time dialog.
 */
private var isIdleDropDownMenuClicked: Boolean
    get() = idleDropDownMenuClickedState.value
    set(newValue) {
        idleDropDownMenuClickedState.value = newValue
    }

@Composable
fun PowerScreen(navHostController: NavHostController, model: DashboardViewModel?) {
    // The context is captured here so the remembered lambdas and dialogs below can pass it to the
    // view model.
    val context = LocalContext.current
    // The list is rebuilt on each recomposition. Each pair is (uniqueID, display name), and the
    // list order, from NEVER up to PERCENTAGE_50, is the order the dialog receives the entries.
    val lowPowerItems = mutableListOf(
        Pair(LowPowerStatus.NEVER.uniqueID, Converter.getName(LowPowerStatus.NEVER)),
        Pair(LowPowerStatus.PERCENTAGE_10.uniqueID, Converter.getName(LowPowerStatus.PERCENTAGE_10)),
        Pair(LowPowerStatus.PERCENTAGE_20.uniqueID, Converter.getName(LowPowerStatus.PERCENTAGE_20)),
        Pair(LowPowerStatus.PERCENTAGE_30.uniqueID, Converter.getName(LowPowerStatus.PERCENTAGE_30)),
        Pair(LowPowerStatus.PERCENTAGE_40.uniqueID, Converter.getName(LowPowerStatus.PERCENTAGE_40)),
        Pair(LowPowerStatus.PERCENTAGE_50.uniqueID, Converter.getName(LowPowerStatus.PERCENTAGE_50)))
    // These pairs have the same (uniqueID, display name) shape as lowPowerItems, ordered from
    // NEVER up to MINUTE_15, and are given to the idle dialog.
    val idleItems = mutableListOf(
        Pair(IdleStatus.NEVER.uniqueID, Converter.getName(IdleStatus.NEVER)),
        Pair(IdleStatus.MINUTE_2.uniqueID, Converter.getName(IdleStatus.MINUTE_2)),
        Pair(IdleStatus.MINUTE_3.uniqueID, Converter.getName(IdleStatus.MINUTE_3)),
        Pair(IdleStatus.MINUTE_5.uniqueID, Converter.getName(IdleStatus.MINUTE_5)),
        Pair(IdleStatus.MINUTE_10.uniqueID, Converter.getName(IdleStatus.MINUTE_10)),
        Pair(IdleStatus.MINUTE_15.uniqueID, Converter.getName(IdleStatus.MINUTE_15))
    )
    // remember with no keys runs the block only when PowerScreen first enters composition, so
    // onPowerScreenAppeared fires once per visit instead of on every recomposition; the stored
    // true is never read.
    remember {
        model?.onPowerScreenAppeared(context)
        true
    }

    AcheadsetandroidTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = CustomTheme.colors.controlBackgroundBackground) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = stringResource(R.string.power),
                        navigationIcon = {
                            val popAction: () -> Unit = remember(navHostController, model, context) {
                                {
                                    // The back stack is popped first, then the model is notified.
                                    // The lambda is remembered against navHostController, model
                                    // and context, so IconPop gets the same instance until one of
                                    // them changes.
                                    navHostController.popBackStack()
                                    model?.onPowerScreenDisappeared(context)
                                }
                            }
                            IconPop(popAction)
                        }
                    )
                },
                containerColor = Color.Transparent, content = { innerPadding ->
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = pxToDp(16.0))
                            .padding(innerPadding)
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The sections stack top to bottom in this order inside the scrolling
                        // column, each reading the same possibly-null model.
                        BuildHeadset(model)
                        BuildBatteryStatus(model)
                        BuildLowPowerMode(model)
                        BuildIdleMode(model)
                    }
                }
            )
        }
        // This is composed inside the theme after the Surface, and only while the flag is true.
        // BuildLowPowerModeDropDownMenu sets the flag and dismissAction clears it.
        if (isLowPowerDropDownMenuClicked) {
            val title = stringResource(R.string.gtb_low_power_mode)
            val cancel = stringResource(R.string.cancel)
            // The cancel listener ignores both arguments, so choosing cancel makes no view model
            // call.
            val cancelListener: (Int, Context) -> Unit = { _: Int, _: Context -> }
            val ok = stringResource(R.string.ok)
            // The dialog supplies the selected Int, a LowPowerStatus uniqueID taken from
            // lowPowerItems, together with a context. remember(model) rebuilds this lambda only
            // when the model instance changes.
            val okListener: (Int, Context) -> Unit = remember(model) {
                { threshold: Int, context: Context -> model?.powerSetLowPowerThreshold(context, threshold) }
            }
            val items = listOf(Pair(cancel, cancelListener), Pair(ok, okListener))
            // remember without keys keeps one dismiss lambda for as long as this dialog stays
            // composed.
            val dismissAction = remember { { isLowPowerDropDownMenuClicked = false } }
            // The current batteryLowPowerValue is passed as the preselected value; it is null when
            // the model, device or settings is null.
            DropDownMenuDialog(
                title, lowPowerItems,
                320, 500, 300, items, 138, dismissAction,
                model?.currentDevice?.settings?.batteryLowPowerValue, context = context
            )
        }

        // This works the same as the low power dialog, but for idle time. The Int passed to
        // okListener is an IdleStatus uniqueID.
        if (isIdleDropDownMenuClicked) {
            val title = stringResource(R.string.gtb_idle_mode)
            val cancel = stringResource(R.string.cancel)
            val cancelListener: (Int, Context) -> Unit = { _: Int, _: Context -> }
            val ok = stringResource(R.string.ok)
            val okListener: (Int, Context) -> Unit = remember(model) {
                { idleTime: Int, context: Context -> model?.powerSetIdleTime(context, idleTime) }
            }
            val items = listOf(Pair(cancel, cancelListener), Pair(ok, okListener))
            val dismissAction = remember { { isIdleDropDownMenuClicked = false } }
            // batteryIdleTime is passed as the preselected value and is null under the same
            // conditions as batteryLowPowerValue above.
            DropDownMenuDialog(
                title, idleItems,
                320, 500, 300, items, 138, dismissAction,
                model?.currentDevice?.settings?.batteryIdleTime, context = context
            )
        }
    }
}


@Composable
private fun BuildHeadset(model: DashboardViewModel?) {
    // The bottom padding separates the header from the battery row below.
    Column(
        modifier = Modifier.padding(bottom = pxToDp(27.0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .padding(pxToDp(20.0))
                .fillMaxWidth(), contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.dashboard_screen_headset),
                contentDescription = "",
                modifier = Modifier.size(pxToDp(120.0), pxToDp(106.0))
            )
        }
        // The device name is shown centred in a fixed width, and an empty string is shown when the
        // model, device or name is null.
        Text(
            text = model?.currentDevice?.name ?: "",
            modifier = Modifier.width(pxToDp(300.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun BuildBatteryStatus(model: DashboardViewModel?) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = pxToDp(10.0)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each of the three boxes takes weight 1f, so the row is split into equal thirds for
            // the left earbud, right earbud and case gauges.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(), contentAlignment = Alignment.Center
            ) {
                // The level falls back to 0 when any link in the chain is null. The same
                // earbudsChargingStatus and batteryHighConsumption values feed all three gauges,
                // and only level, icon and earbud differ.
                BatteryControl(
                    level = model?.currentDevice?.settings?.batteryLeft ?: 0,
                    icon = painterResource(R.drawable.dashboard_screen_battery_left),
                    status = model?.currentDevice?.settings?.earbudsChargingStatus,
                    caseStatus = model?.currentDevice?.settings?.caseChargingStatus,
                    isRed = model?.currentDevice?.settings?.batteryHighConsumption ?: false,
                    earbud = Earbud.LEFT
                )
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(), contentAlignment = Alignment.Center
            ) {
                BatteryControl(
                    level = model?.currentDevice?.settings?.batteryRight ?: 0,
                    icon = painterResource(R.drawable.dashboard_screen_battery_right),
                    status = model?.currentDevice?.settings?.earbudsChargingStatus,
                    caseStatus = model?.currentDevice?.settings?.caseChargingStatus,
                    isRed = model?.currentDevice?.settings?.batteryHighConsumption ?: false,
                    earbud = Earbud.RIGHT
                )
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(), contentAlignment = Alignment.Center
            ) {
                // With no case battery reading, the case gauge shows level 0 and caseStatus NONE
                // instead of the reported caseChargingStatus. With a reading of, say, 80, it shows
                // 80 and the reported status.
                if (model?.currentDevice?.settings?.batteryCase == null) {
                    BatteryControl(
                        level = model?.currentDevice?.settings?.batteryCase ?: 0,
                        icon = painterResource(R.drawable.dashboard_screen_battery_charging_case),
                        status = model?.currentDevice?.settings?.earbudsChargingStatus,
                        caseStatus = ChargingCaseStatus.NONE,
                        isRed = model?.currentDevice?.settings?.batteryHighConsumption ?: false,
                        earbud = Earbud.CASE
                    )
                } else {
                    BatteryControl(
                        level = model?.currentDevice?.settings?.batteryCase ?: 0,
                        icon = painterResource(R.drawable.dashboard_screen_battery_charging_case),
                        status = model?.currentDevice?.settings?.earbudsChargingStatus,
                        caseStatus = model?.currentDevice?.settings?.caseChargingStatus,
                        isRed = model?.currentDevice?.settings?.batteryHighConsumption ?: false,
                        earbud = Earbud.CASE
                    )
                }
            }
        }
        // The high consumption note sits under the gauges inside a divider block with 20.0
        // padding.
        ComponentWithDivider(padding = 20.0) {
            Text(
                text = stringResource(R.string.gtb_battery_triple_tap_left_high_consumption),
                color = CustomTheme.colors.textIconSecondary,
                fontSize = pxToSp(10.0),
                fontWeight = FontWeight.W400,
                fontFamily = Roboto,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}


@Composable
private fun BuildLowPowerMode(model: DashboardViewModel?) {
    // The section starts with top padding to separate it from the battery block, and its contents
    // stack as title, note, dropdown, then checkbox.
    ComponentWithDivider(modifier = Modifier.padding(top = pxToDp(24.0)), padding = 24.0) {
        val title = stringResource(R.string.gtb_low_power_mode)
        Text(
            text = title,
            color = CustomTheme.colors.statesPrimary,
            fontSize = pxToSp(14.0),
            fontWeight = FontWeight.W400,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )
        val note = stringResource(R.string.gtb_low_power_mode_note)
        Text(
            text = note,
            modifier = Modifier.padding(vertical = pxToDp(8.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )
        // The dropdown opens the dialog through the shared flag. The checkbox below writes its
        // value directly to the model.
        BuildLowPowerModeDropDownMenu(model)
        BuildCheckbox(model)
    }
}

@Composable
private fun BuildLowPowerModeDropDownMenu(model: DashboardViewModel?) {
    // The stored uniqueID is read on each composition; it is null if the model, device or settings
    // is missing.
    val value = model?.currentDevice?.settings?.batteryLowPowerValue
    // fromUniqueID maps the stored ID back to a LowPowerStatus. When it returns null, item is null
    // and DropDownMenu gets a null title.
    val item = LowPowerStatus.fromUniqueID(value)?.let {
        Converter.getName(it)
    }
    // The menu keeps no open state of its own: a click only sets the shared flag, and PowerScreen
    // then composes the dialog in response.
    DropDownMenu(
        modifier = Modifier.padding(top = pxToDp(4.0), bottom = pxToDp(12.0)),
        title = item,
        width = 328,
        fontSize = 16,
        fontWeight = FontWeight.W400,
        fontFamily = Segoe_UI,
        fontColor = CustomTheme.colors.statesPrimary,
        onDropDownMenuClicked = remember { { isLowPowerDropDownMenuClicked = true } }
    )
}

@Composable
fun BuildCheckbox(model: DashboardViewModel?) {
    val context = LocalContext.current
    // The row is composed only when batteryLowPowerSwitch is non-null. If the model, device,
    // settings or the switch itself is null, nothing is drawn. The State created here is read at
    // once, so checked is just the current switch value.
    mutableStateOf(model?.currentDevice?.settings?.batteryLowPowerSwitch)?.value?.let { checked ->
        Row(
            modifier = Modifier
                .padding(top = pxToDp(20.0))
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox means "disable voice prompt", so it shows the inverse of the low power prompt switch
            // and a click sends the inverse of the new checked state back to the device.
            val disableVoicePromptCheckboxEnabled: Boolean = !checked
            // Example: a switch value of true gives an unchecked box. Clicking passes it = true,
            // so powerSetLowPowerPromptSwitch receives false. The box holds no local state, so
            // what it shows always comes from the settings value at composition.
            Checkbox(
                checked = disableVoicePromptCheckboxEnabled,
                onCheckedChange = remember(model, context) { { model?.powerSetLowPowerPromptSwitch(context, !it) } },
                modifier = Modifier.size(pxToDp(20.0)),
                colors = CheckboxDefaults.colors(
                    checkedColor = CustomTheme.colors.controlCheckboxCheckboxNormal,
                    uncheckedColor = CustomTheme.colors.controlCheckboxCheckboxNormal,
                    checkmarkColor = CustomTheme.colors.controlCheckboxCheckboxCheck
                )
            )

            // The label sits to the right of the checkbox, separated by 12 px of start padding
            // converted to dp.
            val text = stringResource(R.string.gtb_idle_mode_diable_voice_prompt)
            Text(
                modifier = Modifier.padding(start = pxToDp(12.0)),
                text = text,
                color = CustomTheme.colors.statesPrimary,
                fontSize = pxToSp(14.0),
                fontWeight = FontWeight.W400,
                fontFamily = Roboto,
                textAlign = TextAlign.Start,
            )
        }
    }
}


@Composable
private fun BuildIdleMode(model: DashboardViewModel?) {
    // The idle section mirrors the low power section's title, note and dropdown, but has no
    // checkbox.
    ComponentWithDivider(modifier = Modifier.padding(top = pxToDp(24.0)), padding = 24.0) {
        val title = stringResource(R.string.gtb_idle_mode)
        Text(
            text = title,
            color = CustomTheme.colors.statesPrimary,
            fontSize = pxToSp(14.0),
            fontWeight = FontWeight.W400,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )

        val note = stringResource(R.string.gtb_idle_mode_hint)
        Text(
            text = note,
            modifier = Modifier.padding(vertical = pxToDp(8.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )
        BuildIdleModeDropDownMenu(model)
    }
}

@Composable
private fun BuildIdleModeDropDownMenu(model: DashboardViewModel?) {
    // The value is null when the model, device or settings is missing.
    val value = model?.currentDevice?.settings?.batteryIdleTime
    // When fromUniqueID returns null, the menu title is null.
    val item = IdleStatus.fromUniqueID(value)?.let {
        Converter.getName(it)
    }
    // A click sets only the idle flag, and PowerScreen then composes the idle dialog, whose OK
    // button calls powerSetIdleTime.
    DropDownMenu(
        modifier = Modifier.padding(top = pxToDp(4.0), bottom = pxToDp(12.0)),
        title = item,
        width = 328,
        fontSize = 16,
        fontWeight = FontWeight.W400,
        fontFamily = Segoe_UI,
        fontColor = CustomTheme.colors.statesPrimary,
        onDropDownMenuClicked = remember { { isIdleDropDownMenuClicked = true } }
    )
}
