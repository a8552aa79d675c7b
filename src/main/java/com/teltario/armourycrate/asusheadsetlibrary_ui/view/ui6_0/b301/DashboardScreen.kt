/*
 * Builds the B301 start page from DashboardViewModel state. On entering composition it asks the
 * model to start its work. It then stacks three sections in one scrolling column: the headset
 * image, the battery row and the feature grid. The firmware check, VersionHelper.isNewer on the
 * earbud and server versions, is done once per composition in BuildFeatureList. Both the link text
 * and the badge on the firmware card read that result. All navigation is done by route strings on
 * the shared NavHostController, so each string must match a destination registered with it.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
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
 * The B301 start page: the earbuds (tapping them opens the hotkeys, above the settings), the battery of each
 * earbud and of the case, and one card per feature page. The firmware card carries a badge, and
 * the note under the battery links to the firmware page, while the server has a newer firmware.
 */
@Composable
fun DashboardScreen(navHostController: NavHostController, model: DashboardViewModel?) {
    // Read outside remember, because a composable lookup cannot run inside the remember lambda.
    val context = LocalContext.current
    // Runs once when the page enters composition: starts the codec polling and the firmware check.
    remember {
        // The model is nullable; with a null model nothing starts. The true is only a value for
        // remember to hold. The block runs again only if the page leaves composition and comes
        // back.
        model?.onDashboardScreenAppeared(context)
        true
    }

    // The theme wraps everything below, so every CustomTheme.colors read in this page uses its
    // palette.
    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // containerColor is transparent, so the Surface colour above shows through the
            // Scaffold.
            Scaffold(
                topBar = {
                    TopAppBar(model?.currentDevice?.name ?: "", navigationIcon = {
                        // CheckPopBack in B301Activity closes the page once isPopBack is set.
                        IconPop {
                            model?.isPopBack = true
                            model?.onConnectingEvent = false
                        }
                    }, actions = {
                        model?.currentDevice?.settings?.a2dpCodec?.let {
                            // The codec icon appears only when the device settings report an
                            // a2dpCodec; with no codec the actions slot stays empty.
                            IconCodec(Converter.getName(it))
                        }
                    })
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .padding(horizontal = Converter.pxToDp(10.0))
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The three sections are placed in order inside a verticalScroll column.
                    // BuildFeatureList caps its own height for that reason.
                    BuildHeadsetImage(navHostController)
                    BuildBatteryStatus(model)
                    BuildFeatureList(navHostController, model)
                }
            }
        }
    }
}

/**
 * Draws the headset picture, which also serves as the button to the hotkey page.
 */
@Composable
private fun BuildHeadsetImage(navHostController: NavHostController) {
    // The empty contentDescription gives the image no spoken label.
    Image(
        painter = painterResource(id = R.drawable.dashboard_screen_headset),
        contentDescription = "",
        modifier = Modifier
            .padding(top = Converter.pxToDp(20.0), bottom = Converter.pxToDp(5.0))
            .size(width = Converter.pxToDp(120.0), height = Converter.pxToDp(106.0))
            .clickable {
                // Two routes are pushed in a row, so the back stack ends with SettingScreen under
                // HotkeyScreen. Going back from the hotkeys therefore lands on the settings, not
                // the dashboard. Swapping the two calls would put the hotkeys under the settings.
                navHostController.navigate("SettingScreen")
                navHostController.navigate("HotkeyScreen")
            }
    )
}

/**
 * Draws three battery indicators: the left earbud, the right earbud and the case.
 */
@Composable
private fun BuildBatteryStatus(model: DashboardViewModel?) {
    val settings = model?.currentDevice?.settings
    // One flag colours all three indicators red together. It is false when no settings are loaded.
    val isRed = settings?.batteryHighConsumption ?: false
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Converter.pxToDp(12.0)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each of the three boxes has weight 1, so they split the row into equal thirds. For
        // example, a 300 dp row gives each indicator a 100 dp slot, centred.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
            // A missing level falls back to 0, the same number as an empty battery. All three
            // controls receive both the earbud charging status and the case charging status.
            BatteryControl(
                level = settings?.batteryLeft ?: 0,
                status = settings?.earbudsChargingStatus,
                caseStatus = settings?.caseChargingStatus,
                icon = painterResource(R.drawable.dashboard_screen_battery_left),
                isRed = isRed,
                earbud = Earbud.LEFT
            )
        }
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
            BatteryControl(
                level = settings?.batteryRight ?: 0,
                status = settings?.earbudsChargingStatus,
                caseStatus = settings?.caseChargingStatus,
                icon = painterResource(R.drawable.dashboard_screen_battery_right),
                isRed = isRed,
                earbud = Earbud.RIGHT
            )
        }
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
            // With no case level the case shows as NONE, as on the power page.
            BatteryControl(
                level = settings?.batteryCase ?: 0,
                status = settings?.earbudsChargingStatus,
                caseStatus = if (settings?.batteryCase == null) ChargingCaseStatus.NONE else settings.caseChargingStatus,
                icon = painterResource(R.drawable.dashboard_screen_battery_charging_case),
                isRed = isRed,
                earbud = Earbud.CASE
            )
        }
    }
}

/**
 * Draws the power note, the new-firmware link and a fixed two-column grid of feature cards.
 */
@Composable
private fun BuildFeatureList(navHostController: NavHostController, model: DashboardViewModel?) {
    // Computed once here and used for both the link text and the firmware card badge, so the two
    // always agree.
    val hasNewFirmware = VersionHelper.isNewer(
        model?.currentDevice?.settings?.versionEarbud,
        model?.currentDevice?.settings?.versionFwServer
    )
    // The order of this list is the grid's reading order, two cards per row. Row 1: audio and
    // lighting. Row 2: power and multiple connection. Row 3: firmware and settings. Only the
    // firmware entry can show a badge. The route strings must match destinations known to
    // navHostController.
    val features = listOf(
        ItemFeature(stringResource(R.string.audio), painterResource(R.drawable.dashboard_screen_icon_volumn), "SoundOptimizationScreen", false),
        ItemFeature(stringResource(R.string.lighting), painterResource(R.drawable.dashboard_screen_icon_brightness), "LightingScreen", false),
        ItemFeature(stringResource(R.string.power), painterResource(R.drawable.dashboard_screen_icon_battery), "PowerScreen", false),
        ItemFeature(stringResource(R.string.multiple_connection), painterResource(R.drawable.dashboard_screen_icon_link), "MultipointScreen", false),
        ItemFeature(stringResource(R.string.gtb_ota_firmware_update), painterResource(R.drawable.dashboard_screen_icon_update), "FirmwareScreen", hasNewFirmware),
        ItemFeature(stringResource(R.string.settings), painterResource(R.drawable.dashboard_screen_icon_setting), "SettingScreen", false)
    )
    // A lazy grid inside a verticalScroll parent would get an unbounded height, which Compose
    // rejects. Capping this column at the screen height gives the grid a finite maximum.
    Column(
        modifier = Modifier.heightIn(max = LocalConfiguration.current.screenHeightDp.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This note text is always shown under the battery row.
        Text(
            text = stringResource(R.string.none_instant_power_note_dashboard),
            modifier = Modifier.padding(horizontal = Converter.pxToDp(4.0), vertical = Converter.pxToDp(5.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(11.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center
        )
        // Hidden by alpha, not removed, so the grid does not move when a new firmware appears.
        Text(
            text = stringResource(R.string.new_firmware_ready),
            modifier = Modifier
                .alpha(if (hasNewFirmware) 1f else 0f)
                .clickable(enabled = hasNewFirmware) { navHostController.navigate("FirmwareScreen") },
            color = CustomTheme.colors.brandDarkPrimary500,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textDecoration = TextDecoration.Underline
        )
        // userScrollEnabled is false, so the outer column handles every scroll gesture. The six
        // cards in two fixed columns make three rows.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = Converter.pxToDp(16.0)),
            verticalArrangement = Arrangement.spacedBy(Converter.pxToDp(12.0)),
            horizontalArrangement = Arrangement.spacedBy(Converter.pxToDp(4.0)),
            userScrollEnabled = false
        ) {
            // Each card navigates to its own feature.route.
            items(features) { BuildFeatureListItem(it, navHostController) }
        }
    }
}

/**
 * Stacks the layers of one card in a Box, where a later child draws on top of an earlier one. The
 * order is: the background image, the optional badge, the icon, then the name.
 */
@Composable
private fun BuildFeatureListItem(feature: ItemFeature, navHostController: NavHostController) {
    // The card size is 160 x 128 px, converted to dp. The background image sets the size of the
    // Box.
    val width = Converter.pxToDp(160.0)
    val height = Converter.pxToDp(128.0)
    // The whole Box is clickable, so a tap anywhere on the card opens its route.
    Box(
        modifier = Modifier.clickable { navHostController.navigate(feature.route) },
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.dashboard_screen_feature_list_item),
            contentDescription = "",
            modifier = Modifier.size(width, height),
            contentScale = ContentScale.FillBounds
        )
        // The badge is pinned to the top-right corner, inset 12 px, with a size of 24 px.
        if (feature.showBadge) {
            Image(
                painter = painterResource(id = R.drawable.dashboard_screen_icon_info),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(Converter.pxToDp(12.0))
                    .size(Converter.pxToDp(24.0))
            )
        }
        // Color.Unspecified keeps the drawable's own colours. The icon is raised 15 px above the
        // centre, while the name below sits 25 px under it, so the two do not overlap.
        Icon(
            painter = feature.icon,
            contentDescription = "",
            modifier = Modifier
                .size(Converter.pxToDp(32.0))
                .offset(y = Converter.pxToDp(-15.0)),
            tint = Color.Unspecified
        )
        // The offset comes after the padding, so the 12 px padding keeps the text off the card
        // edges before it is shifted down. Names longer than two lines end with an ellipsis.
        Text(
            text = feature.name,
            modifier = Modifier
                .padding(Converter.pxToDp(12.0))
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
