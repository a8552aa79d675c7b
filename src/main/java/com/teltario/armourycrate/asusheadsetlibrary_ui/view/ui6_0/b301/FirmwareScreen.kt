/*
 * Shows the earbud firmware version and lets the user start an update through DashboardViewModel.
 * One of three states is drawn from model fields. While otaProgressIsShow is set, the page shows a
 * progress bar. Otherwise, if the server version is newer, it shows the update button; if not, it
 * shows a latest-version note. A Dialog drawn over the page shows device.otaHint while
 * otaDialogIsShow is true. The page calls onOtaScreenAppeared on entry and onOtaScreenDisappeared
 * from the back icon.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.VersionHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.CustomButton
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Dialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

/**
 * The firmware page: the earbuds' version and, when the server has a newer one, the update
 * button (DashboardViewModel.updateFirmware). While the update runs its progress is shown; its
 * result (or the low-battery hint) comes up in a dialog whose OK ends it.
 */
@Composable
fun FirmwareScreen(navHostController: NavHostController, model: DashboardViewModel?) {
    // Captured once and passed to every model call on this page.
    val context = LocalContext.current
    // Runs onOtaScreenAppeared when the page enters composition. It runs again only after the page
    // has left composition and come back.
    remember {
        model?.onOtaScreenAppeared(context)
        true
    }
    val device = model?.currentDevice
    val versionEarbud = device?.settings?.versionEarbud
    val versionServer = device?.settings?.versionFwServer
    // This is the same check the dashboard uses for its badge, so both pages agree on whether an
    // update exists.
    val hasNewFirmware = VersionHelper.isNewer(versionEarbud, versionServer)

    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(stringResource(R.string.gtb_ota_firmware_update), navigationIcon = {
                        IconPop {
                            // The page is popped first, and the model is told it has disappeared
                            // after that.
                            navHostController.popBackStack()
                            model?.onOtaScreenDisappeared(context)
                        }
                    })
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .padding(horizontal = Converter.pxToDp(16.0))
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Converter.pxToDp(16.0)),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(R.drawable.firmware_screen_upadate_icon),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(top = Converter.pxToDp(24.0))
                            .size(Converter.pxToDp(64.0))
                    )
                    // Versions are joined with dots. For example, a list of 1, 0 and 5 prints as
                    // 1.0.5. A null version leaves only the label.
                    FirmwareText(
                        stringResource(R.string.gtb_ota_device_version) + " " +
                                (versionEarbud?.joinToString(".") ?: "")
                    )
                    // The progress branch is checked first. While an update runs, the update
                    // button is not drawn, so the update cannot be started again from this page.
                    if (model?.otaProgressIsShow == true) {
                        // A null progress shows 0%.
                        FirmwareText("${device?.otaProgress ?: 0}%")
                        // The progress is scaled from percent to 0..1. For example, 45 becomes
                        // 0.45.
                        LinearProgressIndicator(
                            progress = { (device?.otaProgress ?: 0) / 100f },
                            modifier = Modifier.fillMaxWidth(),
                            color = CustomTheme.colors.brandDarkPrimary500,
                            trackColor = CustomTheme.colors.controlSliderSliderBarDisable
                        )
                    } else if (hasNewFirmware) {
                        // This is shown only when no update is running and the server version is
                        // newer.
                        FirmwareText(
                            stringResource(R.string.new_firmware_ready) + " " +
                                    (versionServer?.joinToString(".") ?: "")
                        )
                        FirmwareText(stringResource(R.string.gtb_ota_note))
                        CustomButton(
                            title = stringResource(R.string.firmware_update),
                            onClick = { model?.updateFirmware(context) }
                        )
                    } else {
                        // This is shown when no update is running and the server version is not
                        // newer.
                        FirmwareText(stringResource(R.string.latest_version))
                    }
                }
            }
            // The check otaDialogIsShow == true can only pass with a non-null model. That lets
            // onDismiss call the model without a null check. The Dialog is drawn after the
            // Scaffold, so it appears on top.
            if (model?.otaDialogIsShow == true) {
                // Dialog calls the OK action with the checkbox state and then calls onDismiss.
                // Tapping OK therefore runs OtaUpdateOkClickedReference first and then
                // onOtaUpdateOkClicked(null). A dismiss by back or by tapping outside runs only
                // onOtaUpdateOkClicked(null).
                Dialog(
                    title = "",
                    content = device?.otaHint ?: "",
                    buttons = listOf(Pair(stringResource(R.string.ok), OtaUpdateOkClickedReference(model))),
                    onDismiss = { model.onOtaUpdateOkClicked(null) }
                )
            }
        }
    }
}

/**
 * Every text line on this page uses this shared style: full width, centred, 14 px.
 */
@Composable
private fun FirmwareText(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = CustomTheme.colors.statesPrimary,
        fontSize = Converter.pxToSp(14.0),
        fontWeight = FontWeight.W400,
        fontFamily = Roboto,
        textAlign = TextAlign.Center
    )
}
