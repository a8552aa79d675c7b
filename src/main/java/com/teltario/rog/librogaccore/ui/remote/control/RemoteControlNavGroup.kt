/*
 * Wraps a remote-control screen in a scaffold driven by the connection state held in
 * ConnectionService. While connected, it stacks a top bar with a logout menu, the caller's content
 * and a bottom navigation whose taps go back through onTap; otherwise it shows a loading view. A
 * listener registered for the composable's lifetime sends the nav controller to "ERROR" on an
 * exception and to "Root" on disconnect. A first-composition check and the back handler both
 * redirect to the route stored under the NULL page key, and every navigation call runs in the
 * supplied coroutine scope.
 */
package com.teltario.rog.librogaccore.ui.remote.control

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.intf.ConnectionStatusListener
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.service.DataCenter
import com.teltario.rog.librogaccore.ui.intent.ControllerViewModel
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroguicore.R as UiR
import com.teltario.rog.libroguicore.ui.NavConfig
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.control.ROGBottomNavigation
import com.teltario.rog.libroguicore.ui.control.ROGNavButton
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarDropDown
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * navController is nullable, and every navController call below uses a safe call, so with null
 * those navigations are skipped without error; navigator defaults to EmptyDestinationsNavigator,
 * which the preview relies on.
 */
@Composable
fun RemoteControlNavGroup(
    drawerState: DrawerState,
    controllerViewModel: ControllerViewModel = hiltViewModel(),
    navController: NavHostController? = null,
    contentView: @Composable () -> Unit,
    currentRoute: RemoteControlNavigation = RemoteControlNavigation.Operating,
    navigator: DestinationsNavigator = EmptyDestinationsNavigator,
    onTap: (String) -> Unit,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
) {
    // The constant key makes this run once each time the group enters composition, not on
    // recomposition; a link lost later is handled by the listener instead.
    LaunchedEffect(null) {
        // Without a connection, drop the back stack and go to the fallback page
        if (ConnectionService.isConnected.not()) {
            coroutineScope.launch {
                navController?.clearBackStack("Operating")
                // If no entry exists under the NULL key, the back stack is still cleared but no
                // navigation follows.
                val data = NavConfig.get()[NavConfig.Pages.NULL.`val`]
                if(data != null) {
                    navigator.navigate(data.route)
                }
            }
        }
    }
    // The when is used as an expression without an else branch, so a new RemoteControlNavigation
    // case will not compile until it gets a label here.
    val navLabel = when(currentRoute) {
        RemoteControlNavigation.Operating -> stringResource(id = R.string.operating_mode)
        RemoteControlNavigation.SystemInfo -> stringResource(R.string.system_info)
        RemoteControlNavigation.SystemConfig -> stringResource(R.string.system_configuration)
        RemoteControlNavigation.AppConfig -> stringResource(R.string.app_configuration)
    }
    // remember has no keys, so the listener keeps the coroutineScope and navController from the
    // first composition even if the caller later passes different ones.
    val connectionListener = remember { object : ConnectionStatusListener {
        override fun onException() {
            coroutineScope.launch {
                navController?.navigate("ERROR")
            }
        }
        override fun onConnected() {}

        override fun onConnecting() {}

        override fun onDisconnected() {
            coroutineScope.launch {
                navController?.navigate("Root")
            }
        }
    } }
    // One listener is kept across recompositions; it is registered when the group enters
    // composition and removed when it leaves.
    DisposableEffect(connectionListener) {
        ConnectionService.addConnectionListener(connectionListener)
        onDispose {
            ConnectionService.removeConnectionListener(connectionListener)
        }
    }
    // This check chooses between the full scaffold and ROGLoadingView.
    if(ConnectionService.isConnected) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom
        ) {
            val rc = stringResource(id = UiR.string.remote_control)
            // When acInfo is null the subtitle stays null; otherwise it reads, for example, the
            // connected_to text, a space, then the model name.
            val modelName = DataCenter.acInfo?.let {
                stringResource(R.string.connected_to) + " " + it.modelName
            }
            ROGTopAppBar(rc, modelName, null, {
                coroutineScope.launch {
                    drawerState.open()
                }
            }, {
                ROGTopBarDropDown(
                    {
                        Text(text = stringResource(id = R.string.user))
                    }
                ) {
                    // Logout logs the event, clears stored connection info and disconnects before
                    // the "Root" navigation is launched.
                    DropdownMenuItem(
                        text = {
                            Text(text = stringResource(id = UiR.string.log_out))
                        },
                        onClick = {
                            FirebaseEventSender.rcLogout()
                            controllerViewModel.cleanConnectionInfo()
                            ConnectionService.disconnect()
                            coroutineScope.launch {
                                navController?.navigate("Root")
                            }
                        })
                }
            }, {

            })
            // weight(1f) gives the content all height left after the top bar and bottom
            // navigation.
            Box(modifier = Modifier.weight(1f)) {
                contentView.invoke()
            }
            // The route strings here match the names of the RemoteControlNavigation cases used for
            // navLabel.
            val navButtons = arrayListOf(
                ROGNavButton(stringResource(R.string.operating_mode), R.drawable.ac_mobile_bot_mode_turbo, "Operating"),
                ROGNavButton(
                    stringResource(R.string.system_info),
                    R.drawable.ac_mobile_bot_info, "SystemInfo"
                ),
                ROGNavButton(
                    stringResource(R.string.system_configuration),
                    R.drawable.ac_mobile_bot_manual, "SystemConfig"
                )
            )
            // The AppConfig button is added only when app configs exist, so the bar shows three or
            // four buttons.
            if(DataCenter.appConfigs.isNotEmpty()){
                navButtons.add(ROGNavButton(stringResource(R.string.app_configuration), R.drawable.ac_mobile_bot_feature_set, "AppConfig"))
            }
            // The String ROGBottomNavigation hands back is forwarded unchanged to onTap.
            ROGBottomNavigation(navLabel, navButtons) { onTap(it) }
        }
    } else {
        ROGLoadingView()
    }
    // Back leaves remote control for the sidebar route stored under the NULL page key, as the
    // entry screen's back does; the link stays up.
    BackHandler {
        // Removing the listener first stops its disconnect and exception navigations for this
        // instance while leaving; the DisposableEffect calls remove again when the group is
        // disposed.
        ConnectionService.removeConnectionListener(connectionListener)
        NavConfig.get()[NavConfig.Pages.NULL.`val`]?.let { navigator.navigate(it.route) }
    }
}

@Composable
@PreviewLightDark
private fun ROGDrawerButtonPreview() {
    // Setting the shared flag to true makes the preview render the connected branch instead of the
    // loading view.
    ConnectionService.isConnected = true
    ArmouryCrateAndroidTheme{
        RemoteControlNavGroup(
            drawerState = DrawerState(initialValue = DrawerValue.Closed),
            contentView = {
                Box(modifier = Modifier.size(100.dp).background(color = Color.Yellow))
            },
            onTap = {}
        )
    }
}
