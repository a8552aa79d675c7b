/*
 * Builds the multipoint connection screen: a headset picture and name, a two-column grid of the
 * headset's multipoint devices with an "add" tile, a bottom action sheet for the tapped device, a
 * pairing dialog and an instructions overlay. The composables share file-level snapshot state
 * instead of passing values. A tile click writes selectKey and sometimes addIcon. ShowBottomDialog
 * reads selectKey to find the device it acts on, and closing that sheet clears the selection
 * again. The view model is told once when the screen first composes and again when the back icon
 * pops it.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DialogBottom
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DialogPairing
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint
import java.text.MessageFormat

/**
 * Snapshot state at file level, so every composable here that reads it recomposes when it changes.
 * Whenever it is false, each tile composed clears selectKey, so the sheet and the selection are
 * open or closed together.
 */
internal var showBottomDialog by mutableStateOf(false)
/**
 * Set by the 24-pixel box in the top bar and cleared only by the close icon inside
 * ShowTooltipInfo.
 */
private var showTooltipInfo by mutableStateOf(false)
/**
 * Key of the tapped tile, or "add" for the placeholder tile. ShowBottomDialog looks the device up
 * by this key, and null means nothing is selected.
 */
private var selectKey by mutableStateOf<String?>(null)
/**
 * Drawable for the add tile while a pairing started from it is running: it is set when the add
 * tile is tapped and reset to null by ShowPairingDialog whenever the model is not pairing. The
 * private setter leaves writes to this file.
 */
internal var addIcon by mutableStateOf<Int?>(null)
    private set

@Composable
fun ConnectionScreen(navHostController: NavHostController, model: DashboardViewModel?) {
    val context = LocalContext.current

    // remember with no keys runs its block only when the call first enters composition, so
    // recompositions do not repeat the appeared notification. The true is only a value to store.
    remember {
        model?.onMultipointScreenAppeared(context)
        true
    }

    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(), color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // The dialogs are composed after the Column in the same content, so they draw on top
            // of the scrolling list.
            Scaffold(content = { innerPadding ->
                val deleteHeight = 186

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = Converter.pxToDp(16.0))
                        .padding(innerPadding)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    BuildHeadset(model)
                    BuildDeviceList(model)
                    // Reserves at the end of the scrolling column the same height that
                    // ShowBottomDialog hands to DialogBottom, so the last tiles can scroll clear
                    // of an area that tall. Change both through deleteHeight.
                    BuildBottomPadding(deleteHeight)
                }

                ShowBottomDialog(model, deleteHeight)
                ShowPairingDialog(model)
                ShowTooltipInfo(model)

            }, topBar = {
                TopAppBar(
                    title = stringResource(R.string.multiple_connection),
                    navigationIcon = {
                        IconPop(onClick = remember(navHostController, model, context) {
                            {
                                // The lambda is remembered against the controller, model and
                                // context, so a new one is made only when one of them changes. The
                                // disappeared call follows the pop on the same click.
                                navHostController.popBackStack()
                                model?.onMultipointScreenDisappeared(context)
                            }
                        })
                    }
                ) {
                    // Opens the multipoint instructions sheet
                    Box(
                        modifier = Modifier
                            .size(Converter.pxToDp(24.0))
                            .clickable { showTooltipInfo = true }
                    )
                }
            }, containerColor = Color.Transparent
            )
        }
    }
}

@Composable
private fun BuildHeadset(model: DashboardViewModel?) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.padding(bottom = Converter.pxToDp(24.0))
    ) {
        Box(
            modifier = Modifier
                .padding(
                    top = Converter.pxToDp(16.0),
                    bottom = Converter.pxToDp(10.0)
                )
                .fillMaxWidth(), contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.multipoint_screen_headset),
                contentDescription = "",
                modifier = Modifier
                    .size(width = Converter.pxToDp(178.0), height = Converter.pxToDp(84.0))
            )
        }

        // Shows an empty line rather than nothing when there is no model or current device, so the
        // layout keeps its height.
        val name = model?.currentDevice?.name ?: ""
        Text(
            text = name,
            modifier = Modifier.width(Converter.pxToDp(300.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun BuildDeviceList(model: DashboardViewModel?) {
    val context = LocalContext.current

    // This is the model's own list, not a copy; the step below changes it in place.
    val devices = model?.currentDevice?.settings?.multiPointDevices

    // Make sure the "add" placeholder tile is part of the list
    val addItem = devices?.find { it.key == "add"}
    // The placeholder is added only when find returns null, and it stays in the model's list, so
    // later compositions find it instead of adding another. With no model or settings, devices is
    // null and nothing is added.
    addItem ?: devices?.add(MultiPointDevice("add", byteArrayOf(),false,
        MultiPoint.DeviceType.OTHER))

    // Local device first
    val sortedDevices = devices?.sortedBy {
        if (it.type == MultiPoint.DeviceType.LOCAL) 0 else 1
    }

    // A lazy grid inside a verticalScroll column needs a bounded height or Compose fails at
    // layout, which is what heightIn(max) supplies. Its own scrolling is off, so the outer column
    // does all the scrolling.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Converter.pxToDp(16.0))
            .heightIn(max = Converter.pxToDp(320.0)),
        verticalArrangement = Arrangement.spacedBy(Converter.pxToDp(12.0)),
        horizontalArrangement = Arrangement.spacedBy(Converter.pxToDp(4.0)),
        userScrollEnabled = false
    ) {
        // sortedDevices is non-null only if model was non-null, because it was reached through
        // model?, so model!! cannot throw here.
        sortedDevices?.let {
            val deviceList = sortedDevices.toList()
            items(deviceList.size, itemContent = DeviceListItemContent(deviceList, model!!, context))
        }


    }
}

/**
 * An empty box whose only job is its height, converted from pixels the same way as the rest of the
 * screen.
 */
@Composable
fun BuildBottomPadding(heightPX: Int) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(Converter.pxToDp(heightPX.toDouble())), contentAlignment = Alignment.TopStart
    ) {

    }
}

/**
 * Draws one grid tile: a stretched card background, a gradient strip when this tile's key is the
 * selected one, then an optional icon and one-line title. A click records the key in shared state
 * before the caller's onClick runs.
 */
@Composable
internal fun BuildDeviceListItem(
    title: String?, deviceKey: String?, painter: Painter?, onClick: () -> Unit = {}
) {
    val width = Converter.pxToDp(160.0)
    val height = Converter.pxToDp(96.0)
    val bottomLineHeight = Converter.pxToDp(2.0)

    // Per-tile flag that drawBehind reads, so a change redraws the bottom line without
    // recomposing. It is forced back to false whenever this tile is not the selected one.
    val shouldUpdate = remember { mutableStateOf(false) }

    val lineColor = CustomTheme.colors.controlCardListCardListLinePress
    val interactionSource = remember { MutableInteractionSource() }


    if (deviceKey != selectKey) {
        shouldUpdate.value = false
    }

    // Writing shared state during composition: once the sheet is closed, the next tile that
    // composes drops the selection, and every highlight goes with it.
    if (!showBottomDialog) {
        selectKey = null
    }

    Box(modifier = Modifier.clickable(interactionSource = interactionSource,
        indication = null,
        onClick = remember(deviceKey, onClick) {
            {
                // Trace for the add tile: the sheet closes, selectKey becomes "add" and addIcon
                // the pressed drawable. Because showBottomDialog is now false, the next
                // composition of a tile clears selectKey, while addIcon stays until pairing ends.
                if (deviceKey == "add") {
                    showBottomDialog = false
                }

                // Set before onClick so the callback and the next recomposition already see the
                // new selection.
                selectKey = deviceKey

                if (selectKey == "add") {
                    addIcon = R.drawable.multipoint_screen_add_p
                }

                onClick()
            }
        }), contentAlignment = Alignment.Center
    ) {

        Image(painter = painterResource(R.drawable.dashboard_screen_feature_list_item),
            contentDescription = "",
            modifier = Modifier
                .size(width = width, height = height)
                .drawBehind {
                    // Read in the draw phase, so only a redraw follows a change to shouldUpdate.
                    if (shouldUpdate.value) {
                        drawLine(
                            color = lineColor,
                            start = Offset(0f, size.height - bottomLineHeight.toPx() / 2),
                            end = Offset(size.width, size.height - bottomLineHeight.toPx() / 2),
                            strokeWidth = bottomLineHeight.toPx()
                        )
                    }
                }, contentScale = ContentScale.FillBounds
        )

        // The null check stops a tile with no key from matching an empty selection, since null
        // equals null.
        if (deviceKey == selectKey && deviceKey != null) {
                Box(modifier = Modifier.size(width = width, height = height), contentAlignment = Alignment.TopStart) {
                    Image(
                        painter = painterResource(R.drawable.dashboard_screen_gradient_down),
                        contentDescription = "",
                        modifier = Modifier
                            .size(width = width, height = Converter.pxToDp(40.0))
                            .align(Alignment.BottomCenter)
                    )
                }
        }

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            painter?.let {
                // Color.Unspecified keeps the drawable's own colors instead of tinting it.
                Icon(
                    painter = painter,
                    contentDescription = title,
                    modifier = Modifier
                        .size(
                            Converter.pxToDp(
                                32.0
                            )
                        )
                        .align(Alignment.CenterHorizontally),
                    tint = Color.Unspecified
                )
            }

            Spacer(modifier = Modifier.height(Converter.pxToDp(10.0)))

            // A null title shows no text. A long name is cut to one line with an ellipsis.
            title?.let {
                Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = Converter.pxToDp(12.0)),
                    color = CustomTheme.colors.statesPrimary,
                    fontSize = Converter.pxToSp(16.0),
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Builds the bottom sheet for the device whose key is in selectKey. The header, the top label, the
 * note and the action buttons are each chosen from the device type and its connected flag. No
 * match gives a sheet with empty strings and no buttons.
 */
@Composable
private fun ShowBottomDialog(model: DashboardViewModel?, heightPX: Int) {
    if (showBottomDialog) {
        val context = LocalContext.current

        val device = model?.currentDevice?.settings?.multiPointDevices?.find { it.key == selectKey }
        val title: String? =
            if (device?.type == MultiPoint.DeviceType.LOCAL || (device?.type != MultiPoint.DeviceType.DONGLE && device?.connected == true)) {
                device.name
            } else {
                null
            }
        val deviceKey: String? =
            if (device?.type == MultiPoint.DeviceType.LOCAL || (device?.type != MultiPoint.DeviceType.DONGLE && device?.connected == true)) {
                device.key
            } else {
                null
            }

        // Trace: LOCAL or connected gives the connect string, connected false gives the disconnect
        // string, and null connected or no device gives "".
        val topButtonString: String =
            if (device?.type == MultiPoint.DeviceType.LOCAL) {
                stringResource(R.string.gtb_hybrid_multipoint_connect)
            } else {
                when (device?.connected) {
                    true -> stringResource(R.string.gtb_hybrid_multipoint_connect)
                    false -> stringResource(R.string.gtb_hybrid_multipoint_disconnect)
                    else -> ""
                }
            }

        // LOCAL gets the usage note. A dongle gets its disconnect or connect note by state. Other
        // devices get the connect note only when disconnected and nothing when connected.
        val description: String = if (device?.type == MultiPoint.DeviceType.LOCAL) {
            stringResource(R.string.gtb_hybrid_multipoint_use_note)
        } else if (device?.type == MultiPoint.DeviceType.DONGLE) {
            when (device.connected) {
                true -> stringResource(R.string.gtb_hybrid_multipoint_dongle_disconnect_note)
                false -> stringResource(R.string.gtb_hybrid_multipoint_dongle_connect_note)
                else -> ""
            }
        } else {
            when (device?.connected) {
                true -> ""
                false -> stringResource(R.string.gtb_hybrid_multipoint_connect_note)
                else -> ""
            }
        }

        // Dongle and local devices get no buttons. Others get Connect or Disconnect by state, plus
        // Remove. In each lambda the inner it is the device from let, not the Boolean? argument,
        // which is ignored.
        val buttonList: List<Pair<String, (Boolean?) -> Unit>> = if(device?.type == MultiPoint.DeviceType.DONGLE || device?.type == MultiPoint.DeviceType.LOCAL) {
            listOf()
        } else {
            when (device?.connected) {
                false -> {
                    listOf(Pair(
                        stringResource(R.string.gtb_hybrid_multipoint_connect)
                    ) { device?.let { model?.multiPointConnect(context, it) } },
                        Pair(
                        stringResource(R.string.gtb_hybrid_multipoint_remove)
                    ) { device?.let { model?.multiPointRemove(context, it) } })
                }
                true -> {
                    listOf(Pair(
                        stringResource(R.string.gtb_hybrid_multipoint_disconnect)
                    ) { device?.let { model?.multiPointDisconnect(context, it) } },
                        Pair(
                        stringResource(R.string.gtb_hybrid_multipoint_remove)
                    ) { device?.let { model?.multiPointRemove(context, it) } })
                }
                else -> listOf()
            }
        }

        DialogBottom(title,
            deviceKey,
            topButtonString,
            description,
            328,
            heightPX,
            buttonList,
            138,
            onDismiss = { showBottomDialog = false })
    }
}

/**
 * Shown only while the model reports isPairing; the one Cancel button stops pairing through the
 * model.
 */
@Composable
private fun ShowPairingDialog(model: DashboardViewModel?) {
    val showPairingDialog = model?.currentDevice?.settings?.isPairing == true
    if (showPairingDialog) {
        // Remembered inside the if, so the flag is forgotten when pairing ends and the branch
        // leaves composition. The next pairing opens the dialog again even if the user dismissed
        // the last one.
        val showDialog = remember { mutableStateOf(true) }
        val cancel = stringResource(R.string.cancel)

        val buttonList = listOf(
            Pair(
                cancel,
                model::multiPointPairStop
            )
        )
        val pairingDescription = stringResource(R.string.gtb_hybrid_multipoint_pairing_note)
        if (showDialog.value) {
            AcheadsetandroidTheme {
                // The live isPairing value is passed as well, so the dialog sees the model's
                // current state at each recomposition.
                DialogPairing(pairingDescription,
                    buttonList,
                    220,
                    onDismiss = { showDialog.value = false },
                    model.currentDevice?.settings?.isPairing == true)
            }
        }
    } else {
        // Once pairing is over, the add tile's pressed icon is cleared.
        addIcon = null
    }
}

/**
 * Shows the instructions panel over a dimmed full-screen backdrop while showTooltipInfo is true;
 * the close icon is the only way out.
 */
@Composable
private fun ShowTooltipInfo(model: DashboardViewModel?) {
    if (showTooltipInfo) {
        if (showTooltipInfo) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(enabled = false) {
                    }
                    .background(CustomTheme.colors.colorDialogOverlay.copy(alpha = 0.8f))
                    .navigationBarsPadding(),
                contentAlignment = Alignment.BottomCenter
            ) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Converter.pxToDp(260.0))
                        .verticalScroll(rememberScrollState()),
                    color = CustomTheme.colors.neutralGreyDark850Light30
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = Converter.pxToDp(16.0)),
                        horizontalAlignment = Alignment.Start
                    ) {

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = Converter.pxToDp(20.0)),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // An empty box as wide as the close icon, so SpaceBetween leaves the
                            // title centered between two equal 24-pixel ends.
                            Box(
                                modifier = Modifier.size(
                                    Converter.pxToDp(
                                        24.0
                                    )
                                )
                            ) {}

                            Text(
                                text = stringResource(R.string.gtb_hybrid_multipoint_instructions),
                                color = CustomTheme.colors.statesPrimary,
                                fontSize = Converter.pxToSp(16.0),
                                fontWeight = FontWeight.W500,
                                fontFamily = Roboto,
                                textAlign = TextAlign.Center
                            )

                            Icon(
                                painter = painterResource(R.drawable.multipoint_screen_icon_close),
                                contentDescription = "",
                                modifier = Modifier
                                    .size(Converter.pxToDp(24.0))
                                    .clickable {
                                        showTooltipInfo = false
                                    },
                                tint = Color.Unspecified
                            )
                        }

                        val deviceName = model?.currentDevice?.name ?: ""
                        // MessageFormat puts the device name into the {0} placeholder of the
                        // resource text. It treats single quotes in the pattern as quoting, so an
                        // apostrophe meant to show must be doubled in the resource.
                        val description = MessageFormat.format(
                            stringResource(R.string.gtb_hybrid_multipoint_b301_instructions_note),
                            deviceName
                        )
                        Text(
                            text = description,
                            modifier = Modifier.padding(top = Converter.pxToDp(12.0)),
                            color = CustomTheme.colors.statesPrimary.copy(alpha = 0.7f),
                            fontSize = Converter.pxToSp(14.0),
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto,
                            textAlign = TextAlign.Start
                        )
                    }
                }
            }
        }
    }
}
