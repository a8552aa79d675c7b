/*
 * Builds the Compose screen that lists devices and routes the user to Bluetooth or permission
 * guidance, all driven by flags and callbacks on a nullable DeviceListViewModel. DeviceListScreen
 * draws a full-screen background and a Scaffold, then hands half the screen height to BuildDevices
 * and ShowDialog. BuildDevices picks one of three bodies: a no-permission note, the clickable
 * device list, or a Bluetooth check with a button. ShowDialog composes up to three dialogs from
 * model flags; each dialog keeps its own dismissed state and forwards button presses to model
 * methods. A null model renders only the background and the empty Scaffold.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.CustomButton
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Dialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.ListWithDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DeviceListViewModel

@SuppressLint("MissingPermission")
@Composable
fun DeviceListScreen(
    model: DeviceListViewModel?,
) {
    val ctx = LocalContext.current

    val configuration = LocalConfiguration.current
    // screenHeightDp is in dp and is read from the current configuration, so it changes when the
    // configuration changes, for example on rotation.
    val heightDp = configuration.screenHeightDp
    // Scrollable areas and dialogs are limited to half the screen height
    val scrollViewHeight = heightDp / 2

    AcheadsetandroidTheme {
        Box(Modifier.fillMaxSize()) {
            // The background image is stretched with FillBounds to fill the whole box, so its
            // aspect ratio is not kept.
            Image(
                painter = painterResource(R.drawable.devicelist_screen_background),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }

        // The Scaffold's container is transparent, so it paints no colour of its own over the
        // image drawn before it.
        Scaffold(
            containerColor = Color.Transparent,
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(horizontal = Converter.pxToDp(16.0))
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(Converter.pxToDp(10.0)))

                BuildDevices(
                    model = model,
                    scrollViewHeight = scrollViewHeight,
                )
            }

            // The dialogs are composed inside the Scaffold content but outside the Column, so the
            // Column's padding does not apply to them.
            ShowDialog(
                context = ctx,
                model = model,
                scrollViewHeight = scrollViewHeight
            )
        }
    }
}

@SuppressLint("MissingPermission")
@Composable
fun BuildDeviceList(model: DeviceListViewModel?) {
    val ctx = LocalContext.current
    // A null model gives an empty list, so ListWithDivider gets no rows to draw.
    val currentDevices = model?.currentDevices ?: mutableListOf()

    ListWithDivider(list = currentDevices) { device ->

        fun onClick() {
            // This captures the row's device, so each row reports its own entry to
            // onDeviceSelected along with the current context.
            model?.onDeviceSelected(ctx, device)
        }

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Converter.pxToDp(20.0), vertical = Converter.pxToDp(12.0))
                .clickable(onClick = ::onClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // checkDeviceModel can return null for a device type. In that case no icon is drawn,
            // but the 30 px spacer below is still added, so the name is indented by the spacer
            // alone.
            val deviceModel = Converter.checkDeviceModel(device.deviceType)
            deviceModel?.let {
                Icon(
                    painter = painterResource(it),
                    contentDescription = device.name,
                    modifier = Modifier.size(Converter.pxToDp(40.0)),
                    tint = Color.Unspecified
                )
            }

            Spacer(modifier = Modifier.width(Converter.pxToDp(30.0)))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = device.name,
                    color = CustomTheme.colors.colorControlControlPrimary,
                    fontSize = Converter.pxToSp(14.0),
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto
                )

                // The subtitle appears only when the status equals CONNECTED. Every other status
                // shows the name without a second line.
                if (device.audioTunnelStatus.value == AudioTunnelStatus.CONNECTED) {
                    Text(
                        text = stringResource(R.string.connected),
                        modifier = Modifier.padding(
                            top = Converter.pxToDp(4.0)
                        ),
                        color = CustomTheme.colors.colorTextSubtitlePrimary,
                        fontSize = Converter.pxToSp(12.0),
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

@SuppressLint("MissingPermission")
@Composable
fun BuildDeviceCheck(model: DeviceListViewModel?, scrollViewHeight: Int) {
    val ctx = LocalContext.current

    Box(
        modifier = Modifier
            .padding(horizontal = Converter.pxToDp(16.0))
            .fillMaxSize()
    ) {
        // The Column is centred and then shifted 50 dp up. Its height is capped at the converted
        // scrollViewHeight, and longer text scrolls inside that cap.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = (-50).dp)
                .heightIn(max = Converter.pxToDp(scrollViewHeight.toDouble()))
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.check_device),
                color = CustomTheme.colors.statesPrimary,
                fontSize = Converter.pxToSp(16.0),
                fontWeight = FontWeight.W600,
                fontFamily = Roboto,
                textAlign = TextAlign.Start

            )

            Spacer(modifier = Modifier.height(Converter.pxToDp(16.0)))

            Text(
                text = stringResource(R.string.check_device_msg_turn_on_bluetooth),
                color = CustomTheme.colors.statesPrimary,
                fontSize = Converter.pxToSp(16.0),
                fontWeight = FontWeight.W600,
                fontFamily = Roboto,
                textAlign = TextAlign.Start

            )
        }
        // This is a sibling of the Column in the same Box and is pinned to the bottom centre, so
        // the button stays in place even when the text scrolls.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(vertical = Converter.pxToDp(50.0))
        ) {
            // Pressing the button passes the composition's context to the model's systemBluetooth.
            // With a null model it does nothing.
            val onClick: () -> Unit = {
                model?.systemBluetooth(ctx)

            }
            CustomButton(
                title = stringResource(R.string.sys_bluetooth),
                width = 328,
                onClick = onClick
            )
        }
    }
}

@Composable
private fun BuildNoPermission(scrollViewHeight: Int) {
    // Unlike BuildDeviceCheck, this screen has no action button and no upward offset. It shows
    // only the app_note text, centred in the box.
    Box(
        modifier = Modifier
            .padding(horizontal = Converter.pxToDp(16.0))
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The height cap and scroll are applied to the Text itself, so a long note scrolls
            // within scrollViewHeight after the 20 px bottom padding.
            Text(
                text = stringResource(id = R.string.app_note),
                modifier = Modifier
                    .padding(bottom = Converter.pxToDp(20.0))
                    .heightIn(max = Converter.pxToDp(scrollViewHeight.toDouble()))
                    .verticalScroll(rememberScrollState()),
                color = CustomTheme.colors.statesPrimary,
                fontSize = Converter.pxToSp(16.0),
                fontWeight = FontWeight.W500,
                fontFamily = Roboto,
            )
        }
    }
}

@Composable
fun BuildDevices(
    model: DeviceListViewModel?,
    scrollViewHeight: Int
) {
    // A null model composes nothing here, leaving the area below the spacer empty.
    model?.apply {
        // The permission check comes first. When isNoPermission is true, checkDevice is not called
        // and the device flags are not consulted.
        if (isNoPermission) {
            BuildNoPermission(scrollViewHeight)
        } else {
            // checkDevice runs on every composition of this branch, before isBuildDeviceList is
            // read. Any change it makes to that flag therefore decides which body is shown in the
            // same pass.
            checkDevice()
            if (isBuildDeviceList) {
                BuildDeviceList(model)
            } else {
                BuildDeviceCheck(
                    model = model,
                    scrollViewHeight = scrollViewHeight
                )
            }
        }
    }
}

@Composable
fun ShowDialog(
    context: Context,
    model: DeviceListViewModel?,
    scrollViewHeight: Int
) {
    // The three checks are independent, so more than one dialog can be composed at the same time.
    model?.apply {
        if (showConnectionCheckDialog) {
            DialogConnectionCheck(model, scrollViewHeight)
        }

        // This dialog needs both flags to be true. It stays hidden after
        // connectionCheckDialogClicked becomes true if showNoNewBluetoothDeviceDialog is false.
        if (showNoNewBluetoothDeviceDialog && connectionCheckDialogClicked) {
            DialogNoNewBluetoothDevice(model, scrollViewHeight)
        }

        if (showPermitBackgroundRestrictionDialog) {
            // Stored "don't show again" choice for this hint
            val shouldShow = TokenHelper.getBoolean(
                TokenHelper.getSysStorage(context),
                TOK.HINT_NO_SHOW_AGAIN, false
            )
            // The stored value is read with a default of false. When nothing has been stored the
            // dialog appears, and a stored true suppresses it.
            if (!shouldShow) {
                DialogPermitBackgroundRestriction(model, scrollViewHeight)
            }
        }
    }
}

@Composable
fun DialogPermitBackgroundRestriction(model: DeviceListViewModel?, scrollViewHeight: Int) {
    model?.apply {
        // Dismissing sets only this local flag; the model's showPermitBackgroundRestrictionDialog
        // is not changed. The dialog stays hidden while this composable remains in composition. It
        // starts visible again only after the model flag goes false and then true, which removes
        // and re-creates the remembered state.
        var showDialog by remember { mutableStateOf(true) }
        // The single OK button is paired with a bound reference to the model's handler.
        // remember(model) keeps the same reference across recompositions until the model instance
        // changes.
        val buttons = listOf(
            stringResource(R.string.ok) to remember(model) { model::onPermitBackgroundRestrictionOkClicked }
        )
        val onCancel = {
            showDialog = false
        }

        if (showDialog) {
            // This is the only one of the three dialogs that passes showSubTitle = true. All three
            // use a width of 320 and a button width of 220.
            Dialog(
                title = stringResource(R.string.permit_background_restriction),
                content = stringResource(R.string.permit_background_restriction_msg),
                scrollViewHeight = scrollViewHeight,
                width = 320,
                buttons = buttons,
                buttonWidth = 220,
                onDismiss = onCancel,
                showSubTitle = true
            )
        }
    }
}

@SuppressLint("MissingPermission")
@Composable
fun DialogConnectionCheck(model: DeviceListViewModel?, scrollViewHeight: Int) {
    model?.apply {
        var showDialog by remember { mutableStateOf(true) }
        val ctx = LocalContext.current
        val btnLabel = stringResource(R.string.sys_bluetooth)
        // The button callback takes a Boolean and ignores it; it always calls
        // onConnectionCheckBtnClicked with the captured context. It is remembered against both
        // model and ctx, so a new context produces a new callback.
        val buttons =
            listOf(btnLabel to remember(model, ctx) { { check: Boolean -> model.onConnectionCheckBtnClicked(ctx) } })
        // Dismissing only hides this instance, as in the other dialogs; the model's
        // showConnectionCheckDialog flag stays as it is.
        val onCancel = {
            showDialog = false
        }

        if (showDialog) {
            Dialog(
                title = stringResource(R.string.check_device),
                content = stringResource(R.string.check_device_msg_turn_on_bluetooth),
                scrollViewHeight = scrollViewHeight,
                width = 320,
                buttons = buttons,
                buttonWidth = 220,
                onDismiss = onCancel
            )
        }
    }
}

@Composable
fun DialogNoNewBluetoothDevice(model: DeviceListViewModel?, scrollViewHeight: Int) {
    model?.apply {
        var showDialog by remember { mutableStateOf(true) }
        // The OK button calls onNoNewBluetoothDeviceOkClicked on the model. Dismissing only clears
        // the local showDialog, leaving both model flags that gate this dialog unchanged.
        val buttons = listOf(
            stringResource(R.string.ok) to remember(model) { model::onNoNewBluetoothDeviceOkClicked }
        )
        val onCancel = {
            showDialog = false
        }

        if (showDialog) {
            Dialog(
                title = stringResource(R.string.refresh_title),
                content = stringResource(R.string.refresh_title_msg),
                scrollViewHeight = scrollViewHeight,
                width = 320,
                buttons = buttons,
                buttonWidth = 220,
                onDismiss = onCancel
            )
        }
    }
}
