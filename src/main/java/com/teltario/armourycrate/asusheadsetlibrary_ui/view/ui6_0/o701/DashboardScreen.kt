/*
 * Draws the dashboard for the o701 headset: a top bar with the device name and codec, a tappable
 * headset image, three battery gauges and a two-column grid of feature tiles that open screens by
 * route name. Every value is read from DashboardViewModel's currentDevice.settings while
 * composing. Missing values fall back to an empty title, level 0 or false, so a null model still
 * lays out the whole screen with defaults. DashboardScreen reports its appearance to the model
 * once, then composes BuildHeadsetImage, BuildBatteryStatus and BuildFeatureList in that order
 * inside one vertically scrolling column. All navigation goes through the passed
 * NavHostController, and the firmware prompts and badge share one version comparison made in
 * BuildFeatureList.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.VersionHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.BatteryControl
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Earbud
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconCodec
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus

/**
 * Entry composable for the dashboard; the model may be null, in which case every read below falls
 * back to its default.
 */
@Composable
fun DashboardScreen(context: Context, navHostController : NavHostController, model: DashboardViewModel?) {
    // The block inside remember runs only when this call first enters composition, not on
    // recompositions, so onDashboardScreenAppeared fires once per appearance; the stored true is
    // just a value for remember to keep.
    remember {
        model?.onDashboardScreenAppeared(context)
        true
    }

    // The theme wraps the whole screen, so the CustomTheme colors used below resolve against it.
    AcheadsetandroidTheme {
        // A surface container using the 'background' color from the theme
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // The Scaffold's container color is transparent so the Surface's
            // controlBackgroundBackground shows through behind the top bar and content.
            Scaffold(
                topBar = {
                    val headerTextString = model?.currentDevice?.name ?: ""
                    TopAppBar(headerTextString, navigationIcon = {
                        IconPop {
                            // This handler does not navigate by itself; it only sets these two
                            // flags on the model.
                            model?.isPopBack = true
                            // Cleared together with isPopBack on every press of the back icon.
                            model?.onConnectingEvent = false
                        }
                    }, actions = {
                        val codec = model?.currentDevice?.settings?.a2dpCodec
                        codec?.let {
                            // The codec badge is composed only when a2dpCodec is non-null, and
                            // Converter.getName turns the codec value into the label it shows.
                            IconCodec(Converter.getName(codec))
                        }
                    })
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                Box(Modifier.fillMaxSize().padding(innerPadding)) {
                    // The column owns the vertical scroll for the headset, the batteries and the
                    // feature grid, which is why the grid below turns off its own scrolling.
                    Column(
                        modifier = Modifier.fillMaxSize()
                            .padding(horizontal = Converter.pxToDp(10.0), vertical = 0.dp)
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        /// 耳機
                        BuildHeadsetImage(navHostController, model)
                        /// 電池電量
                        BuildBatteryStatus(model)
                        /// 功能列表
                        BuildFeatureList(navHostController, model)
                    }

                    // 底部右側可顯示 DeviceStatoCode，平常隱藏
                    if (model?.currentDevice?.settings?.deviceStatusCode != null
                        && model.currentDevice?.settings?.deviceStatusCode != 0
                    ) {
                        // Shown only for a non-null, non-zero status code: for example, code 5 is
                        // drawn as "(5)" in the bottom-end corner at 30% of the primary control
                        // color's alpha, while null or 0 hides it.
                        Text(
                            text = "(${model.currentDevice?.settings?.deviceStatusCode})",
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
    }
}

/**
 * Draws the headset picture as a hidden shortcut into the hotkey settings.
 */
@Composable
private fun BuildHeadsetImage(
    controller: NavHostController,
    model: DashboardViewModel?
) {
    // The outer box spans the full width so the inner padded box can center the image
    // horizontally.
    Box(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // The top and bottom padding set the gap between the top bar and the image, and between
        // the image and the battery row.
        Box(
            modifier = Modifier
                .padding(
                    top = Converter.pxToDp(20.0),
                    bottom = Converter.pxToDp(5.0)
                )
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The interaction source is remembered so it survives recomposition; with indication
            // set to null the tap shows no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            // A tap pushes SettingScreen and then HotkeyScreen, so HotkeyScreen opens on top and
            // going back from it lands on SettingScreen, not on the dashboard.
            Image(
                painter = painterResource(id = R.drawable.o701_dashboard_screen_headset),
                contentDescription = "",
                modifier = Modifier
                    .size(width = Converter.pxToDp(120.0), height = Converter.pxToDp(106.0))
                    .align(
                        Alignment.Center
                    )
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            controller.navigate("SettingScreen")
                            controller.navigate("HotkeyScreen")
                        })
            )
        }
    }
}

/**
 * Lays out three equal-width battery gauges, left earbud, right earbud and charging case, each one
 * a BatteryControl.
 */
@Composable
private fun BuildBatteryStatus(
    model: DashboardViewModel?
) {
    // SpaceBetween together with weight(1f) on each child gives the three boxes one third of the
    // row each.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Converter.pxToDp(12.0)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left earbud gauge.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // A missing left level is shown as 0.
            var batteryLeft = model?.currentDevice?.settings?.batteryLeft ?: 0
            // The left and right gauges both get the same earbudsChargingStatus value, since the
            // settings hold no separate status per earbud.
            val earbudLeftChargingStatus =
                model?.currentDevice?.settings?.earbudsChargingStatus
            // Passing the case status lets the earbud gauge also reflect the case's charging
            // state.
            val caseChargingStatus = model?.currentDevice?.settings?.caseChargingStatus

            // isRed comes from batteryHighConsumption, which is shared by all three gauges, and
            // falls back to false when any link in the chain is null.
            BatteryControl(
                level = batteryLeft,
                status = earbudLeftChargingStatus,
                caseStatus = caseChargingStatus,
                icon = painterResource(R.drawable.dashboard_screen_battery_left),
                isRed = model?.currentDevice?.settings?.batteryHighConsumption
                    ?: false,
                earbud = Earbud.LEFT
            )
        }
        // Right earbud gauge, built the same way as the left one but from batteryRight.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // A missing right level is shown as 0.
            var batteryRight = model?.currentDevice?.settings?.batteryRight ?: 0
            val earbudRightChargingStatus =
                model?.currentDevice?.settings?.earbudsChargingStatus
            // Same case status as the left gauge.
            val caseChargingStatus = model?.currentDevice?.settings?.caseChargingStatus
            // Only the level, the icon and Earbud.RIGHT differ from the left call.
            BatteryControl(
                level = batteryRight,
                status = earbudRightChargingStatus,
                caseStatus = caseChargingStatus,
                icon = painterResource(R.drawable.dashboard_screen_battery_right),
                isRed = model?.currentDevice?.settings?.batteryHighConsumption
                    ?: false,
                earbud = Earbud.RIGHT
            )
        }
        // Charging case gauge, which has two branches depending on whether the case level is
        // known.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // 充電盒電量未知時，充電盒狀態以 NONE 顯示
            if (model?.currentDevice?.settings?.batteryCase == null) {
                // This branch runs when the model, the device, the settings or batteryCase is
                // null, so the level is always 0 here and the case status is forced to NONE.
                BatteryControl(
                    level = model?.currentDevice?.settings?.batteryCase ?: 0,
                    status = model?.currentDevice?.settings?.earbudsChargingStatus,
                    caseStatus = ChargingCaseStatus.NONE,
                    icon = painterResource(R.drawable.dashboard_screen_battery_charging_case),
                    isRed = model?.currentDevice?.settings?.batteryHighConsumption
                        ?: false,
                    earbud = Earbud.CASE
                )
            } else {
                // Reaching this branch proves that model is non-null, which is why plain dots are
                // used on it; here the real case level and case status are passed.
                BatteryControl(
                    level = model.currentDevice?.settings?.batteryCase ?: 0,
                    status = model.currentDevice?.settings?.earbudsChargingStatus,
                    caseStatus = model.currentDevice?.settings?.caseChargingStatus,
                    icon = painterResource(R.drawable.dashboard_screen_battery_charging_case),
                    isRed = model.currentDevice?.settings?.batteryHighConsumption
                        ?: false,
                    earbud = Earbud.CASE
                )
            }
        }
    }
}

/**
 * Builds the firmware notice, the new-firmware prompt and the two-column grid of feature tiles.
 */
@Composable
fun BuildFeatureList(
    navHostController: NavHostController,
    model: DashboardViewModel?
) {
    // Version reported by the earbuds.
    val versionEarbud =
        model?.currentDevice?.settings?.versionEarbud  // deviceVersion
    // Firmware version offered by the server.
    val versionFwServer =
        model?.currentDevice?.settings?.versionFwServer  // serverFirmwareVersion
    // One boolean from VersionHelper.isNewer drives the firmware tile's badge, the visibility of
    // the new-firmware text and whether both texts respond to taps.
    val showFwNotificationState =
        VersionHelper.isNewer(versionEarbud, versionFwServer)

    // Six tiles, each given as name, icon, route and badge flag; only the firmware tile can show a
    // badge. The routes must match destinations registered on navHostController.
    val listData = mutableListOf<ItemFeature>(
        ItemFeature(
            stringResource(R.string.audio),
            painterResource(id = R.drawable.dashboard_screen_icon_volumn),
            "SoundOptimizationScreen",
            false
        ),
        ItemFeature(
            stringResource(R.string.lighting),
            painterResource(id = R.drawable.dashboard_screen_icon_brightness),
            "LightingScreen",
            false
        ),
        ItemFeature(
            stringResource(R.string.power),
            painterResource(id = R.drawable.dashboard_screen_icon_battery),
            "PowerScreen",
            false
        ),
        ItemFeature(
            stringResource(R.string.multiple_connection),
            painterResource(id = R.drawable.dashboard_screen_icon_link),
            "MultipointScreen",
            false
        ),
        ItemFeature(
            stringResource(R.string.gtb_ota_firmware_update),
            painterResource(id = R.drawable.dashboard_screen_icon_update),
            "FirmwareScreen",
            showFwNotificationState
        ),
        ItemFeature(
            stringResource(R.string.settings),
            painterResource(id = R.drawable.dashboard_screen_icon_setting),
            "SettingScreen",
            false
        )
    )

    // Reads the screen height in dp from the current configuration.
    val configuration = LocalConfiguration.current
    // The height is used to cap the column below.
    val screenHeight = configuration.screenHeightDp.dp
    // The cap is needed because the lazy grid sits inside the verticalScroll parent: without a
    // bounded maximum height the grid would be measured with infinite height, which Compose does
    // not allow for lazy layouts.
    Column(
        modifier = Modifier.heightIn(max = screenHeight),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This notice is always shown, but it opens FirmwareScreen only while the firmware flag is
        // true.
        Text(
            text = stringResource(R.string.o701_none_instant_power_note_dashboard),
            modifier = Modifier
                .clickable(
                    enabled = showFwNotificationState,
                    onClick = {
                        navHostController.navigate("FirmwareScreen")
                    })
                .padding(
                    start = Converter.pxToDp(4.0),
                    end = Converter.pxToDp(4.0),
                    bottom = Converter.pxToDp(5.0)
                ),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(11.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center
        )
        // With the flag false the prompt is drawn at alpha 0 rather than removed, so it keeps its
        // space and the grid does not shift; its clickable is disabled at the same time, so the
        // hidden text ignores taps.
        Text(
            text = stringResource(R.string.new_firmware_ready),
            modifier = Modifier
                .alpha(if (showFwNotificationState) 1.0f else 0.0f)
                .clickable(
                    enabled = showFwNotificationState,
                    onClick = {
                        navHostController.navigate("FirmwareScreen")
                    })
                .padding(
                    horizontal = Converter.pxToDp(4.0)
                ),
            color = CustomTheme.colors.brandDarkPrimary500,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center,
            style = TextStyle(textDecoration = TextDecoration.Underline)
        )
        // Two fixed columns put the six items into three rows; userScrollEnabled is false, so the
        // outer column does all the scrolling.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = Converter.pxToDp(16.0)),
            verticalArrangement = Arrangement.spacedBy(Converter.pxToDp(12.0)),
            horizontalArrangement = Arrangement.spacedBy(Converter.pxToDp(4.0)),
            userScrollEnabled = false
        ) {
            // The ItemFeature fields are handed over to each tile, and the badge flag becomes
            // hasInfo.
            items(
                items = listData,
                itemContent = {
                    BuildFeatureListItem(
                        it.name, it.icon, route = it.route, it.showBadge, navHostController
                    )
                }
            )
        }
    }
}

/**
 * One feature tile: a background image, an optional info mark, a pressed state with an underline
 * and a gradient, plus the centered icon and title. Releasing a press opens the route.
 */
@Composable
fun BuildFeatureListItem(
    title: String,
    icon: Painter,
    route: String,
    hasInfo: Boolean,
    navHostController: NavHostController
) {
    // Tile width, given as a pixel figure and passed through Converter.pxToDp.
    val size = Converter.pxToDp(160.0)
    // Tile height, converted the same way.
    val height = Converter.pxToDp(128.0)
    // Thickness of the underline drawn while the tile is pressed.
    val pressLineWidth = Converter.pxToDp(2.0)

    // The pressed flag is read during drawing by drawBehind and during composition for the
    // gradient, so changing it both redraws the underline and recomposes the overlay.
    val isClick = remember { mutableStateOf(false) }
    // The color is read here in composition, because drawBehind runs outside composition and
    // cannot read the theme.
    val pressLineColor = CustomTheme.colors.O701controlCardListCardListLinePress
    // pointerInput is keyed on Unit, so the gesture coroutine keeps running across recompositions
    // rather than restarting.
    Box(
        modifier = Modifier
            .pointerInput(Unit) {
                // On each press a negative x position is ignored. Otherwise the tile is marked
                // pressed until awaitRelease returns, then unmarked, and only after that does it
                // navigate, so navigation happens on lift and not on touch-down.
                detectTapGestures(
                    onPress = {
                        if (it.x < 0) return@detectTapGestures
                        isClick.value = true
                        awaitRelease()
                        isClick.value = false

                        navHostController.navigate(route)
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // The info mark is composed only when the tile's badge flag is true.
        if (hasInfo) {
            // Uses the tile's own size with 12 px padding, so the 24 px icon sits inset from the
            // top-end corner.
            Box(
                modifier = Modifier
                    .size(size, height)
                    .padding(Converter.pxToDp(12.0)),
                contentAlignment = Alignment.TopStart
            ) {
                // Info icon pinned to the top-end corner inside the padded box.
                Image(
                    painter = painterResource(id = R.drawable.dashboard_screen_icon_info),
                    contentDescription = "",
                    modifier = Modifier
                        .size(Converter.pxToDp(24.0))
                        .align(Alignment.TopEnd)
                )
            }
        }
        // FillBounds stretches the background drawable to exactly the tile size, whatever the
        // drawable's aspect ratio.
        Image(
            painter = painterResource(id = R.drawable.dashboard_screen_feature_list_item),
            contentDescription = "",
            modifier = Modifier
                .size(size, height)
                .drawBehind {
                    // The underline is drawn only while the tile is pressed.
                    if (isClick.value) {
                        // Same stroke width as pressLineWidth, converted to pixels for drawing.
                        val strokeWidth = pressLineWidth
                        // The line's center is placed half a stroke above the bottom edge so the
                        // whole stroke stays inside the tile: with a height of 300 px and a 4 px
                        // stroke, y is 298 and the line covers 296 to 300.
                        val y = this.size.height - strokeWidth.toPx() / 2

                        // The line runs from the left edge to the right edge at height y.
                        drawLine(
                            pressLineColor, Offset(0f, y),
                            Offset(this.size.width, y),
                            strokeWidth.toPx()
                        )
                    }
                },
            contentScale = ContentScale.FillBounds
        )

        // 點擊後漸層效果
        if (isClick.value) {
            // Overlay the same size as the tile, composed only while the tile is pressed.
            Box(
                modifier = Modifier
                    .size(size, height),
                contentAlignment = Alignment.TopStart
            ) {
                // A strip 40 px high anchored to the bottom of the tile, above the pressed
                // underline.
                Image(
                    painter = painterResource(id = R.drawable.o701_dashboard_screen_gradient_down),
                    contentDescription = "",
                    modifier = Modifier
                        .size(size, Converter.pxToDp(40.0))
                        .align(Alignment.BottomCenter)
                )
            }
        }
        // Color.Unspecified keeps the drawable's own colors instead of tinting it; the offset of
        // -15 lifts the icon above the center.
        Icon(
            painter = icon,
            contentDescription = title,
            modifier = Modifier
                .size(Converter.pxToDp(32.0))
                .align(Alignment.Center)
                .offset(y = Converter.pxToDp(-15.0)),
            tint = Color.Unspecified
        )
        // The offset of +25 places the title below the icon; the text is capped at two lines and
        // ends in an ellipsis when it is longer.
        Text(
            text = title,
            modifier = Modifier
                .padding(Converter.pxToDp(12.0))
                .align(Alignment.Center)
                .offset(y = Converter.pxToDp(25.0)),
            color = CustomTheme.colors.statesPrimary,
            fontSize = Converter.pxToSp(16.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }

}
