/*
 * Renders the remote-control screen that lists system configuration switches inside the shared
 * navigation drawer. SystemConfigView tells the connection service which page is being monitored,
 * then reads the view model's config map, sorts it by each type's value and draws one toggle row
 * per entry. Toggling a row first sends the analytics event picked by sendFirebaseEvent, then
 * passes the type and new state to the view model.
 */
package com.teltario.rog.librogaccore.ui.remote

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.ui.remote.control.RemoteControlNavGroup
import com.teltario.rog.librogaccore.ui.remote.control.RemoteControlNavigation
import com.teltario.rog.librogaccore.ui.remote.intent.SystemConfigViewModel
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroguicore.ui.control.ROGToggleButton
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.librogaccore.ui.control.ConfigRow
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

import kotlinx.coroutines.CoroutineScope

@Preview
@Composable
private fun SystemConfigViewPreview() {
    ArmouryCrateAndroidTheme {
        // The preview supplies a fresh nav controller and a closed drawer, and leaves the view
        // model, navigator and scope to their defaults.
        SystemConfigView(navController = rememberNavController(), drawerState = rememberDrawerState(
            initialValue = DrawerValue.Closed
      ))
    }
}

@Composable
fun SystemConfigView(
    navController: NavHostController,
    drawerState: DrawerState,
    viewModel: SystemConfigViewModel = hiltViewModel(),
    navigator: DestinationsNavigator = EmptyDestinationsNavigator,
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    // This is called directly in the composable body, so it runs on every recomposition of this
    // view, not only on first display.
    ConnectionService.onMonitoringPageChanged(MonitorPages.SystemConfig)
    val selectedItem = RemoteControlNavigation.SystemConfig
    // The lambda is remembered per navController, so the nav group keeps the same instance across
    // recompositions until the controller changes.
    val onNavigate = remember(navController) { { it: String -> navController.navigate(it)} }
    RemoteControlNavGroup(drawerState = drawerState, navController = navController, contentView = {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Config entries are shown ordered by their type value
            val items = viewModel.configItems.toList().sortedBy { it.first.`val` }
            // Rows follow the sorted list by index; for example, types with values 3, 1, 2 show up
            // as 1, 2, 3.
            items(items.size) { index ->
                val (type, config) = items[index]
                ConfigRow(type, stringResource(type.stringRes)) {
                    // The toggle starts from config.state and accepts input only while
                    // config.disable is false.
                    ROGToggleButton(
                        stateFlow = mutableStateOf(config.state),
                        enable = !config.disable,
                        onCheckChanged = remember(type.ordinal, viewModel) {{
                            // The analytics event goes out before the view model learns of the new
                            // state; the handler is remembered per type ordinal and view model.
                            type.sendFirebaseEvent()
                            viewModel.onKeyStateChanged(type, it)
                        }}
                    )
                }
            }
        }
    }, currentRoute = selectedItem, navigator = navigator, onTap = onNavigate)
}

/**
 * This is private to the file, and its only shown caller is the toggle handler, which passes the
 * row's config type.
 */
private fun SystemConfig.Type.sendFirebaseEvent() {
    when(this) {
        SystemConfig.Type.WinKey -> FirebaseEventSender.rcSysConfigWinkey()
        SystemConfig.Type.ACKey -> FirebaseEventSender.rcSysConfigRogkey()
        SystemConfig.Type.RogKey -> FirebaseEventSender.rcSysConfigRogkey()
        SystemConfig.Type.TouchPad -> FirebaseEventSender.rcSysConfigTouchPad()
        SystemConfig.Type.OdControl -> FirebaseEventSender.rcSysConfigOdControl()
        SystemConfig.Type.Amplifier -> FirebaseEventSender.rcSysConfigAmplifier()
    }
}
