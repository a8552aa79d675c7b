/*
 * Builds the multipoint connection page for the current headset with Jetpack Compose: a header
 * with the headset picture and name, a two-column grid of paired devices plus an add tile, and
 * three overlays. The DashboardViewModel supplies the device and its settings. The shared
 * PageSettings object carries UI state between the functions: the selected tile key, and the flags
 * for the bottom dialog and the tooltip sheet. A tile click stores the selected key and raises the
 * dialog flag; ShowBottomDialog then looks the device up by that key and offers connect,
 * disconnect or remove actions that call back into the view model. Pairing state comes from the
 * device settings' isPairing flag, and while it is false the screen calls getMultiPointHistory.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconTooltip
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DialogBottom
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DialogPairing
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint

import java.text.MessageFormat

/**
 * Assembles the page inside the app theme: the scrollable content and the status code sit in a Box
 * under the top bar, and the three overlays follow that Box in the Scaffold content. If model is
 * null, the header name is empty, the grid has no tiles and no action reaches a view model.
 */
@Composable
fun MultipointScreen(
    context: Context,
    navHostController: NavHostController,
    model: DashboardViewModel?,
    pageSettings: PageSettings
) {
    // remember without keys runs its block only on the first composition, so
    // onMultipointScreenAppeared fires once each time the screen enters composition, not on every
    // recomposition; the true result is just the value being remembered.
    remember {
        model?.onMultipointScreenAppeared(context)
        true
    }
    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground,
        ) {
            // The back icon pops the navigation stack before calling
            // onMultipointScreenDisappeared. The tooltip icon only sets multipointShowTooltipInfo,
            // which ShowTooltipInfo reads further down.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = stringResource(R.string.multiple_connection),
                        navigationIcon = {
                            IconPop(onClick = {
                                navHostController.popBackStack()
                                model?.onMultipointScreenDisappeared(context)
                            })
                        },
                        actions = {
                            IconTooltip(
                                icon = R.drawable.o701_multipoint_screen_tooltip,
                                onClick = { pageSettings.multipointShowTooltipInfo = true }
                            )
                        }
                    )
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                ) {
                    // Only this Column scrolls. The status code label sits outside it, so the
                    // label stays pinned to the bottom-right corner of the Box.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = Converter.pxToDp(16.0))
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        BuildHeadset(model)
                        BuildDeviceList(model, pageSettings)
                        // The 186 px spacer uses the same number that is passed to
                        // ShowBottomDialog as its bottomPadding, which leaves that much empty
                        // space below the grid at the end of the scroll.
                        BuildBottomPadding(186)
                    }
                    // The code label appears only when deviceStatusCode is both non-null and
                    // non-zero. For example, a code of 7 renders as "(7)" at 30% alpha, while null
                    // or 0 shows nothing.
                    if (model?.currentDevice?.settings?.deviceStatusCode != null && model.currentDevice?.settings?.deviceStatusCode != 0) {
                        Text(
                            text = "(" + model.currentDevice?.settings?.deviceStatusCode + ")",
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(
                                    top = 0.dp,
                                    bottom = 0.dp,
                                    end = Converter.pxToDp(2.0)
                                ),
                            fontSize = Converter.pxToSp(12.0),
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto,
                            color = CustomTheme.colors.colorControlControlPrimary.copy(alpha = 0.3f)
                        )
                    }
                }
                // These are emitted after the Box in the same Scaffold content, so when active
                // they draw over the page. Each one decides from PageSettings or the device
                // settings whether to show anything.
                ShowBottomDialog(model, 186, pageSettings)
                ShowPairingDialog(context, model, pageSettings)
                ShowTooltipInfo(model, pageSettings)
            }
        }
    }
}

/**
 * Shows the fixed headset picture and, under it, the current device's name centered in a 300 px
 * wide text; the text is empty when the model, device or name is missing.
 */
@Composable
private fun BuildHeadset(model: DashboardViewModel?) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .padding(bottom = Converter.pxToDp(24.0))
    ) {

        // 頭戴他裝置顯示。
        Box(
            modifier = Modifier
                .padding(
                    start = 0.dp,
                    top = Converter.pxToDp(16.0),
                    end = 0.dp,
                    bottom = Converter.pxToDp(10.0)
                )
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.o701_multipoint_screen_headset),
                contentDescription = "",
                modifier = Modifier.size(Converter.pxToDp(178.0), Converter.pxToDp(84.0)),
            )
        }

        // 裝置名稱顯示。
        Text(
            modifier = Modifier
                .width(Converter.pxToDp(300.0)),
            text = model?.currentDevice?.name ?: "",
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            color = CustomTheme.colors.statesSecondary,
            textAlign = TextAlign.Center
        )
    }
}


/**
 * Lays out the multipoint devices from the current device settings as two-column tiles with an
 * extra add tile. It edits the settings list in place, then sorts a separate copy for display.
 */
@Composable
fun BuildDeviceList(model: DashboardViewModel?, pageSettings: PageSettings) {

    val context = LocalContext.current
    val settings: DeviceSettingsBase? = model?.currentDevice?.settings


    // 確保清單中有「新增」項目。
    settings?.multiPointDevices?.also { devices ->
        if (!devices.any { "add" == it.key }) {
            // The add entry is a placeholder MultiPointDevice with an empty address, not connected
            // and of type OTHER. It is appended during composition, and the any check keeps later
            // recompositions from adding a second one.
            devices.add(
                MultiPointDevice("add", byteArrayOf(), false, MultiPoint.DeviceType.OTHER)
            )
        }
    }

    // 本機裝置排最前，「新增」項目排最後。
    val sortedDevices = settings?.multiPointDevices?.sortedWith(
        compareBy(
            { it.key == "add" },
            { it.type != MultiPoint.DeviceType.LOCAL }
        )
    )

    // Height is capped at 320 px, so with two columns and 96 px rows only about three rows fit.
    // Any further rows are reached by scrolling the grid itself.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Converter.pxToDp(16.0))
            .heightIn(max = Converter.pxToDp(320.0)),
        verticalArrangement = Arrangement.spacedBy(Converter.pxToDp(12.0)),
        horizontalArrangement = Arrangement.spacedBy(Converter.pxToDp(4.0)),
        userScrollEnabled = true
    ) {
        // compareBy orders by the first selector, then the second, and false sorts before true.
        // For [phone A, add, local] the keys are (false,true), (true,true) and (false,false),
        // which gives [local, phone A, add]. sortedWith is stable, so other devices keep their
        // list order. A null list leaves the grid empty.
        if (sortedDevices != null) {
            items(sortedDevices.toList()) { device ->
                BuildDeviceListItem(device.name, device.key, null, pageSettings) {
                    // BuildDeviceListItem stores the tapped key in multipointSelectKey before
                    // calling this, so the dialog opened here can find the device. The add tile is
                    // skipped because its own click handling clears the dialog flag instead.
                    if (device.key != "add") {
                        pageSettings.multipointShowBottomDialog = true
                    }
                }
            }
        }
    }
}

/**
 * An empty full-width box whose only job is to take up bottomPadding px of height, converted to
 * dp.
 */
@Composable
fun BuildBottomPadding(bottomPadding: Int) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(Converter.pxToDp(bottomPadding.toDouble())),
        contentAlignment = Alignment.TopStart
    ) {

    }
}

/**
 * Draws one 160 x 96 px tile: a stretched card background, a bottom gradient while the tile is
 * selected, and an optional icon above one line of text. Selection is held in the shared
 * PageSettings, not in the tile, so each tile compares its key with multipointSelectKey whenever
 * it composes.
 */
@Composable
internal fun BuildDeviceListItem(
    text: String?, key: String?, painter: Painter?, settings: PageSettings, doNext: () -> Unit = {}
) {

    val width = Converter.pxToDp(160.0)
    val height = Converter.pxToDp(96.0)
    val bottomLineHeight = Converter.pxToDp(2.0)
    var showBottomLine by remember { mutableStateOf(false) }
    val drawBottomLineColor = CustomTheme.colors.controlCardListCardListLinePress

    // Clears this tile's remembered bottom-line state whenever another tile, or no tile, holds the
    // selection.
    if (key != settings.multipointSelectKey) {
        showBottomLine = false
    }

    // Selection lasts only while the bottom dialog is open: once the flag is false, any tile that
    // composes resets multipointSelectKey, and the gradient disappears. For the add tile, the key
    // it stores is cleared the next time a tile composes, because its click also sets the flag to
    // false.
    if (!settings.multipointShowBottomDialog) {
        settings.multipointSelectKey = null
    }

    // A private interaction source with indication = null makes the tile clickable without a
    // ripple or press highlight.
    Box(
        modifier = Modifier.clickable(
            interactionSource = remember {
                MutableInteractionSource()
            },
            indication = null,
            onClick = {
                if (key == "add") {
                    // Order matters for add: the dialog flag is cleared first, then the key and
                    // the pressed add icon are stored, and only then does doNext run. For other
                    // tiles, doNext raises the dialog after the key is already set.
                    settings.multipointShowBottomDialog = false
                }
                settings.multipointSelectKey = key
                if (settings.multipointSelectKey == "add") {
                    // ShowPairingDialog resets multipointAddIcon to null whenever the device is
                    // not pairing.
                    settings.multipointAddIcon = R.drawable.multipoint_screen_add_p
                }
                doNext()
            }
        ),
        contentAlignment = Alignment.Center
    ) {
        // ContentScale.FillBounds stretches the card image to exactly the tile size, ignoring its
        // aspect ratio.
        Image(
            painter = painterResource(id = R.drawable.dashboard_screen_feature_list_item),
            contentDescription = "",
            modifier = Modifier
                .size(width, height)
                .drawBehind {
                    if (showBottomLine) {
                        // The line is centered half a stroke above the bottom edge. A 2 px stroke
                        // therefore covers exactly the last 2 px of the tile instead of being half
                        // clipped.
                        val y = size.height - bottomLineHeight.toPx() / 2
                        drawLine(
                            color = drawBottomLineColor,
                            start = Offset(0f, y),
                            end = Offset(size.width, y),
                            strokeWidth = bottomLineHeight.toPx()
                        )
                    }
                },
            contentScale = ContentScale.FillBounds
        )
        // The 40 px gradient is pinned to the tile's bottom only for the selected tile. A null key
        // never matches, even while nothing is selected.
        if (key == settings.multipointSelectKey && key != null) {
            Box(
                modifier = Modifier
                    .size(width, height),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(id = R.drawable.dashboard_screen_gradient_down),
                    contentDescription = "",
                    modifier = Modifier
                        .size(width, Converter.pxToDp(40.0))
                        .align(Alignment.BottomCenter)
                )
            }
        }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
        ) {
            // BuildDeviceList passes a null painter, so its tiles show no icon, only the 10 px
            // spacer and the label.
            painter?.also { painter ->
                Icon(
                    painter = painter,
                    contentDescription = text,
                    modifier = Modifier
                        .size(Converter.pxToDp(32.0))
                        .align(Alignment.CenterHorizontally),
                    tint = Color.Unspecified
                )
            }
            Spacer(
                modifier = Modifier
                    .height(Converter.pxToDp(10.0))
            )
            // A null text skips the label. A long name is cut to one line with an ellipsis, inside
            // 12 px side padding.
            text?.also { text ->
                Text(
                    text = text,
                    modifier = Modifier
                        .padding(horizontal = Converter.pxToDp(12.0)),
                    fontSize = Converter.pxToSp(16.0),
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto,
                    color = CustomTheme.colors.statesPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Shows the bottom sheet for the tile whose key is in multipointSelectKey. The title, message and
 * action buttons depend on the device type and connection state.
 */
@Composable
private fun ShowBottomDialog(model: DashboardViewModel?, bottomPadding: Int, settings: PageSettings) {
    if (settings.multipointShowBottomDialog) {
        val context = LocalContext.current
        var title = ""
        var message = ""


        // The lookup runs against the unsorted settings list. If no entry has the selected key,
        // device is null and every branch that needs a device is skipped.
        val device = model?.currentDevice?.settings?.multiPointDevices?.firstOrNull { it.key == settings.multipointSelectKey }
        // LOCAL and DONGLE devices get a title and explanatory message but no buttons. For any
        // other type, a connected device offers Disconnect and Remove, and a disconnected one
        // offers Connect and Remove.
        val finallyItems = if (device?.type == MultiPoint.DeviceType.LOCAL) {
            title = stringResource(R.string.gtb_hybrid_multipoint_connect)
            message = stringResource(R.string.gtb_hybrid_multipoint_use_note)
            emptyList<Pair<String, (Boolean?) -> Unit>>()
        } else if (device?.type == MultiPoint.DeviceType.DONGLE) {
            // For a dongle, the title follows the connection state: connected uses the connect
            // string and not connected uses the disconnect string, each with its matching note.
            when (device.connected) {
                true -> {
                    title = stringResource(R.string.gtb_hybrid_multipoint_connect)
                    message = stringResource(R.string.gtb_hybrid_multipoint_dongle_disconnect_note)
                }
                false -> {
                    title = stringResource(R.string.gtb_hybrid_multipoint_disconnect)
                    message = stringResource(R.string.gtb_hybrid_multipoint_dongle_connect_note)
                }
                else -> {}
            }
            emptyList<Pair<String, (Boolean?) -> Unit>>()
        } else if (device?.connected == true) {
            title = stringResource(R.string.gtb_hybrid_multipoint_connect)
            message = ""
            // Each action ignores its Boolean? argument and calls the view model with the captured
            // device; with a null model the call does nothing.
            listOf<Pair<String, (Boolean?) -> Unit>>(
                Pair(
                    stringResource(R.string.gtb_hybrid_multipoint_disconnect),
                    { model?.multiPointDisconnect(context, device) }
                )
                ,
                Pair(
                    stringResource(R.string.gtb_hybrid_multipoint_remove),
                    { model?.multiPointRemove(context, device) }
                )
            )
        } else if (device?.connected == false) {
            title = stringResource(R.string.gtb_hybrid_multipoint_disconnect)
            message = stringResource(R.string.gtb_hybrid_multipoint_connect_note)
            listOf<Pair<String, (Boolean?) -> Unit>>(
                Pair(
                    stringResource(R.string.gtb_hybrid_multipoint_connect),
                    { model?.multiPointConnect(context, device) }
                )
                ,
                Pair(
                    stringResource(R.string.gtb_hybrid_multipoint_remove),
                    { model?.multiPointRemove(context, device) }
                )
            )
        }
        else {
            // Reached when device is null, for instance when multipointSelectKey is null or
            // matches no entry; title and message stay empty.
            emptyList()
        }

        // finalDialogKey receives the device name, and finalTitle receives its key, only for a
        // LOCAL device or for a connected device that is neither LOCAL nor DONGLE. Dongles and
        // disconnected devices pass null for both.
        var finalDialogKey: String? = null
        var finalTitle: String? = null
        if (device?.type == MultiPoint.DeviceType.LOCAL) {
            finalDialogKey = device.name
            finalTitle = device.key
        }
        if (device?.type != MultiPoint.DeviceType.DONGLE && device?.type != MultiPoint.DeviceType.LOCAL && device?.connected == true) {
            finalDialogKey = device.name
            finalTitle = device.key
        }
        // Dismissal only clears the flag. The tiles then clear multipointSelectKey themselves when
        // they next compose.
        DialogBottom(finalDialogKey, finalTitle, title, message, 328, bottomPadding, finallyItems, 138) {
            settings.multipointShowBottomDialog = false
        }

    }
}

/**
 * While the device reports isPairing, shows a pairing dialog with a Cancel button. Otherwise it
 * calls getMultiPointHistory, requests the host name for each address the callback receives, and
 * clears multipointAddIcon.
 */
@Composable
private fun ShowPairingDialog(context: Context, model: DashboardViewModel?, settings: PageSettings) {
    if (model?.currentDevice?.settings?.isPairing == true) {
        // openDialog is remembered inside the pairing branch, so it is forgotten when pairing
        // ends. A later pairing session starts with the dialog open again, even if the user
        // dismissed it before.
        var openDialog by remember { mutableStateOf(true) }

        // model is non-null here because isPairing was read through it. The Cancel label is paired
        // with a reference to multiPointPairStop and handed to DialogPairing.
        val buttonList = listOf(
            stringResource(R.string.cancel) to model::multiPointPairStop
        )
        if (openDialog) {
            AcheadsetandroidTheme {
                DialogPairing(
                    stringResource(R.string.gtb_hybrid_multipoint_pairing_note),
                    buttonList,
                    220,
                    { openDialog = false },
                    model.currentDevice?.settings?.isPairing == true
                )
            }
        }
    } else {
        // This branch runs on every composition of this function while the device is not pairing,
        // so the history call and the icon reset repeat with each recomposition of the screen.
        model?.currentDevice?.getMultiPointHistory(context) { address ->
            model.currentDevice?.getMultiPointHostName(context, address)
        }
        settings.multipointAddIcon = null
    }
}

/**
 * Shows the instructions sheet while multipointShowTooltipInfo is set: an 80% alpha overlay over
 * the whole screen, with a 260 px tall panel at the bottom.
 */
@Composable
private fun ShowTooltipInfo(model: DashboardViewModel?, settings: PageSettings) {
    if (!settings.multipointShowTooltipInfo) {
        return;
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                enabled = false,
                onClick = {}
            )
            .background(CustomTheme.colors.colorDialogOverlay.copy(alpha = 0.8f))
            .navigationBarsPadding(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The fixed 260 px height with verticalScroll lets a long message scroll inside the panel
        // instead of growing it.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(Converter.pxToDp(260.0))
                .verticalScroll(rememberScrollState()),
            color = CustomTheme.colors.neutralGreyDark850Light30
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = Converter.pxToDp(16.0)),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = Converter.pxToDp(20.0)),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The empty 24 px box mirrors the 24 px close icon, so SpaceBetween leaves the
                    // title centered between two ends of equal width.
                    Box(
                        modifier = Modifier.size(Converter.pxToDp(24.0)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                    }
                    Text(
                        modifier = Modifier,
                        text = stringResource(id = R.string.gtb_hybrid_multipoint_instructions),
                        fontSize = Converter.pxToSp(16.0),
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto,
                        color = CustomTheme.colors.statesPrimary,
                        textAlign = TextAlign.Center
                    )
                    // The close icon is the only control here that clears
                    // multipointShowTooltipInfo.
                    Icon(
                        painter = painterResource(id = R.drawable.multipoint_screen_icon_close),
                        contentDescription = "",
                        modifier = Modifier
                            .size(Converter.pxToDp(24.0))
                            .clickable(onClick = {
                                settings.multipointShowTooltipInfo = false
                            }),
                        tint = Color.Unspecified
                    )
                }
                var message =
                    stringResource(id = R.string.o701_gtb_hybrid_multipoint_b301_instructions_note)
                // MessageFormat fills argument {0} with the device name, or with an empty string.
                // It treats single quotes in the pattern as quoting, so a literal apostrophe in
                // the resource must be written twice.
                message = MessageFormat.format(message, model?.currentDevice?.name ?: "")
                Text(
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = Converter.pxToDp(12.0),
                            end = 0.dp,
                            bottom = 0.dp
                        ),

                    text = message,
                    fontSize = Converter.pxToSp(14.0),
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto,
                    color = CustomTheme.colors.statesPrimary.copy(alpha = 0.7f),
                    textAlign = TextAlign.Start
                )
            }
        }
    }
}
