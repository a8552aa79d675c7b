/*
 * Shows a loading screen while a connection is started through ConnectionService, and navigates in
 * response to that service's callbacks. A listener object is registered while the composable is in
 * composition and unregistered when it leaves. The connection starts once, on first composition.
 * On success the view model records the result, an analytics event is sent, and the connection
 * info is stored before moving to "Operating". On exception the failure is recorded and the error
 * route depends on isRogIdLogin.
 */
package com.teltario.rog.librogaccore.ui.remote

import androidx.activity.compose.BackHandler
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.intf.ConnectionStatusListener
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.ui.remote.intent.ParingViewModel
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PairingView(
    drawerState: DrawerState,
    navController: NavHostController,
    viewModel: ParingViewModel = hiltViewModel(),
    isRogIdLogin: Boolean = false,
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    // Keying remember on all four captured inputs builds a new listener whenever one changes, so
    // callbacks never use a stale view model, controller or flag.
    val connectionListener = remember(viewModel, navController, isRogIdLogin, coroutineScope) { object : ConnectionStatusListener {
        override fun onConnecting() {
            RLog.d("onConnecting")
        }

        override fun onConnected() {
            RLog.d("onConnected")
            viewModel.onConnectionSuccess()
          if (isRogIdLogin) {
            FirebaseEventSender.rcRogIDSuccess()
          } else {
            FirebaseEventSender.rcQRCodeSuccess()
          }
            // setConnectionInfo runs before navigate inside the same coroutine, so the info is set
            // before "Operating" is opened.
            coroutineScope.launch {
                viewModel.setConnectionInfo(ConnectionService.connectIonInfo)
                navController.navigate("Operating")
            }
        }

        override fun onDisconnected() {
            RLog.d("onDisconnected")
        }

        override fun onException() {
            RLog.e("onException")
            viewModel.onConnectionFailed()
            coroutineScope.launch {
              // isRogIdLogin picks both the event and the route: true gives rcRogIDFail and
              // "ERROR", false gives rcQRCodeFail and "ERROR_QRCode".
              if (isRogIdLogin) {
                FirebaseEventSender.rcRogIDFail()
                navController.navigate("ERROR")
              } else {
                FirebaseEventSender.rcQRCodeFail()
                navController.navigate("ERROR_QRCode")
              }
            }
        }
    } }
    // Keyed on the listener, so a rebuilt listener replaces the old one in the service instead of
    // both staying registered.
    DisposableEffect(connectionListener) {
        ConnectionService.addConnectionListener(connectionListener)
        onDispose { ConnectionService.removeConnectionListener(connectionListener) }
    }
    // A constant key runs this once per entry into composition; a later change of isRogIdLogin
    // does not restart the connection.
    LaunchedEffect(null) {
        RLog.d("Connecting to -> ${ConnectionService.connectIonInfo}")
        ConnectionService.startConnection(isRogIdLogin)
    }
    ROGLoadingView("${stringResource(id = R.string.connecting)}...")
    // Leaving the screen drops the listener and returns to the root route
    val onBack = remember(connectionListener, navController) {{
      // Removing before navigating stops a late callback from navigating away from "Root".
      ConnectionService.removeConnectionListener(connectionListener)
      navController.navigate("Root")
    }}
    BackHandler(onBack = onBack)
}

@Preview
@Composable
private fun ParingViewPreview() {
    // The preview renders only the theme, with empty content.
    ArmouryCrateAndroidTheme {
    }
}
