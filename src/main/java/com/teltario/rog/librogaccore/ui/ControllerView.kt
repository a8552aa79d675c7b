/*
 * Builds the remote-control screen flow as one nested navigation graph whose routes all share the
 * caller's NavHostController and DrawerState. ControllerView sets up ConnectionService when first
 * composed, then starts at "Root", where ControllerContainerView picks a screen from
 * ControllerViewModel's uiState. In the Connect state, ConnectionEntryView offers two paths: QR
 * code ("QRScanConfirm", then "QRScan") or ROG ID login ("ROGID", then "ParingMulticast"). Each
 * path sends an analytics event before it navigates. System back on the entry screen leaves the
 * graph through the outer DestinationsNavigator rather than the local navController.
 */
package com.teltario.rog.librogaccore.ui

import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.activity.compose.BackHandler
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.compose.runtime.getValue
import androidx.navigation.compose.rememberNavController

import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.ui.error.ErrorView
import com.teltario.rog.librogaccore.ui.intent.ControllerState
import com.teltario.rog.librogaccore.ui.intent.ControllerViewModel
import com.teltario.rog.librogaccore.ui.login.LoginView
import com.teltario.rog.librogaccore.ui.remote.AppConfigView
import com.teltario.rog.librogaccore.ui.remote.ConnectionConfirmView
import com.teltario.rog.librogaccore.ui.remote.OperatingView
import com.teltario.rog.librogaccore.ui.remote.PairingView
import com.teltario.rog.librogaccore.ui.remote.ScanView
import com.teltario.rog.librogaccore.ui.remote.SystemConfigView
import com.teltario.rog.librogaccore.ui.remote.SystemInfoView
import com.teltario.rog.librogaccore.util.ext.isNetworkEnabled
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.NavConfig
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.ROGNavHost
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Registers every remote-control route. The coroutineScope, navigator and navController defaults
 * let previews call it with only a DrawerState, in which case a fresh NavHostController is
 * remembered here.
 */
@Composable
fun ControllerView(
    drawerState: DrawerState,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    navigator: DestinationsNavigator = EmptyDestinationsNavigator,
    navController: NavHostController = rememberNavController(),
){
    // Integer division truncates, so a 411 dp wide screen gives halfWidth 205. These values are
    // converted to floats below and used only as transform pivots for the two pairing routes.
    val halfHeight = LocalConfiguration.current.screenHeightDp / 2
    val halfWidth = LocalConfiguration.current.screenWidthDp / 2
    // The connection service gets its context (Bluetooth and discovery) and the network state when
    // remote control opens; devices are not replaced while a link is up.
    val context = LocalContext.current.applicationContext as Application
    // The Unit key runs this block once when ControllerView enters composition, not on
    // recomposition. The setContext step is skipped while a link is up, but the network permission
    // flag is refreshed every time.
    LaunchedEffect(Unit) {
        if (!ConnectionService.isConnected) ConnectionService.setContext(context)
        ConnectionService.setPermissionGranted(network = context.isNetworkEnabled())
    }
    // "Root" is the start destination, so the container view is the first screen shown.
    ROGNavHost(navController, "Root") {
        // Root does not choose a screen itself; the view model's state decides what appears under
        // this route.
        composable(route = "Root") {
            ControllerContainerView(navController = navController, drawerState = drawerState, navigator = navigator)
        }
        // Reached from the QR button on the entry screen.
        composable(route = "QRScanConfirm") {
            ConnectionConfirmView(navController,drawerState)
        }
        composable(route = "QRScan") {
            ScanView(navController,drawerState)
        }
        composable(route = "Operating") {
            OperatingView(navController = navController, drawerState = drawerState, navigator = navigator)
        }
        composable(route = "SystemInfo") {
            SystemInfoView(navController = navController, drawerState = drawerState, navigator = navigator)
        }
        composable(route = "SystemConfig") {
            SystemConfigView(navController = navController, drawerState = drawerState, navigator = navigator)
        }
        composable(route = "AppConfig") {
            AppConfigView(navController = navController, drawerState = drawerState, navigator = navigator)
        }
        // onLoginFinished pushes "ParingMulticast" with no pop options, so the "ROGID" entry stays
        // on the back stack beneath it.
        composable(route = "ROGID") {
            LoginView(drawerState = drawerState, navController = navController, onLoginFinished = {
                navController.navigate("ParingMulticast")
            })
        }
        // "Paring" and "ParingMulticast" both show PairingView. Only the multicast entry passes
        // isRogIdLogin = true, and LoginView's onLoginFinished reaches that entry.
        composable(
            route = "Paring",
            enterTransition = {
                // The scale transition is built but not part of the returned transition.
                scaleIn(
                    transformOrigin = TransformOrigin(
                        pivotFractionX = halfWidth.toFloat(),
                        pivotFractionY = halfHeight.toFloat(),
                    )
                )
                fadeIn() + expandIn(expandFrom = Alignment.TopStart, animationSpec = tween(30))
            },
            exitTransition = {
                scaleOut(
                    transformOrigin = TransformOrigin(
                        pivotFractionX = halfWidth.toFloat(),
                        pivotFractionY = halfHeight.toFloat(),
                    )
                )
                fadeOut() + shrinkOut(shrinkTowards = Alignment.TopStart, animationSpec = tween(30))

            },
        ) {
            // Passes no isRogIdLogin argument, so PairingView's own default applies on this route.
            PairingView(drawerState = drawerState, navController = navController)
        }
        // Uses the same transitions as "Paring": fade plus expand from the top-start corner over a
        // 30 ms tween on enter, and fade plus shrink toward top-start on exit. Only the size
        // change uses the tween; the fade keeps its default spec.
        composable(
            route = "ParingMulticast",
            enterTransition = {
                scaleIn(
                    transformOrigin = TransformOrigin(
                        pivotFractionX = halfWidth.toFloat(),
                        pivotFractionY = halfHeight.toFloat(),
                    )
                )
                fadeIn() + expandIn(expandFrom = Alignment.TopStart, animationSpec = tween(30))
            },
            exitTransition = {
                scaleOut(
                    transformOrigin = TransformOrigin(
                        pivotFractionX = halfWidth.toFloat(),
                        pivotFractionY = halfHeight.toFloat(),
                    )
                )
                fadeOut() + shrinkOut(shrinkTowards = Alignment.TopStart, animationSpec = tween(30))

            },
        ) {
            PairingView(drawerState = drawerState, navController = navController, isRogIdLogin = true)
        }
        // The two error routes differ only in isQRFailed, letting ErrorView tell a QR failure
        // apart from a general one.
        composable(route = "ERROR"){
            ErrorView(navController = navController, drawerState = drawerState)
        }
        composable(route = "ERROR_QRCode"){
            ErrorView(navController = navController, drawerState = drawerState, isQRFailed = true)
        }
    }

}
/**
 * Decides what the "Root" route shows. Because the default hiltViewModel is resolved inside a
 * composable destination, the view model is scoped to the Root back-stack entry.
 */
@Composable
fun ControllerContainerView(
    navController: NavHostController,
    viewModel: ControllerViewModel = hiltViewModel<ControllerViewModel>(),
    drawerState: DrawerState,
    navigator: DestinationsNavigator,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
){
    // Collection pauses while the lifecycle is below STARTED. The delegated value is re-read on
    // each recomposition, so a state change swaps the screen below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Logs on every recomposition of this function, not only on state changes.
    RLog.d("uiSate is = $uiState")
    when(uiState){
        ControllerState.Loading->ROGLoadingView()
        ControllerState.Connect-> {
            ConnectionEntryView(navController = navController, drawerState = drawerState, navigator = navigator)
        }
        // Monitor shows OperatingView directly under "Root" instead of navigating to the
        // "Operating" route, so no new back-stack entry is added.
        ControllerState.Monitor->{
            OperatingView(navController = navController, drawerState = drawerState, navigator = navigator)
        }
    }
}

/**
 * Passes positional arguments in declaration order (navigator, navController, drawerState),
 * relying on the default coroutineScope.
 */
@Composable
@Preview(showBackground = true)
private fun ConnectionEntryPreview() {
    ArmouryCrateAndroidTheme {
        ConnectionEntryView(EmptyDestinationsNavigator,rememberNavController(), rememberDrawerState(DrawerValue.Closed))
    }
}

/**
 * Connection entry screen: an app bar, an illustration with explanatory text, and two connect
 * buttons pinned near the bottom.
 */
@Composable
fun ConnectionEntryView(
    navigator: DestinationsNavigator,
    navController: NavHostController,
    drawerState: DrawerState,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
){
    Column {
        ROGTopAppBar(
            headerIconRes = null,
            title = stringResource(R.string.remote_control),
            onclickMenu = {
                coroutineScope.launch {
                    drawerState.open()
                }
            },
        )
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally ,
        ) {
            // Picks the dark or light illustration from ROGColorScheme.isDark(); the image is read
            // when this composes, so it follows that value at recomposition.
            Image(painter = painterResource(if(ROGColorScheme.isDark()){
                com.teltario.rog.librogaccore.R.drawable.ac_mobile_oobe_illurs_d
            }else{
                com.teltario.rog.librogaccore.R.drawable.ac_mobile_oobe_illurs_l
            }), contentDescription ="",modifier = Modifier.size(360.dp))
            Spacer(Modifier.height(14.dp))
            Text(
                text = stringResource(com.teltario.rog.librogaccore.R.string.info_remote_connection),
                color = ROGColorScheme.textPrimary,
                textAlign = TextAlign.Center,
                fontSize = 14.sp,
                )
            // The weighted spacer takes all height left over after the fixed-size children, which
            // pushes the button column to the bottom. On a short screen it can shrink to zero.
            Spacer(Modifier.weight(1f))
            Column (
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 56.dp)
            ){
                // Each button records its analytics event before calling navigate, so the event is
                // sent even if navigation does nothing.
                ROGButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(com.teltario.rog.librogaccore.R.string.connect_by_qrcode),
                    onClick = {
                        FirebaseEventSender.rcQRCode()
                        navController.navigate("QRScanConfirm")
                              },
                )
                Spacer(Modifier.height(12.dp))
                ROGButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(com.teltario.rog.librogaccore.R.string.connect_by_rog_id),
                    onClick = {
                        FirebaseEventSender.rcRogID()
                        navController.navigate("ROGID")
                              },
                )
            }
        }
    }
    // While this view is composed, system back goes to the outer DestinationsNavigator instead of
    // popping the local graph. The `!!` throws if NavConfig has no entry at the index for
    // Pages.NULL.
    BackHandler{
        navigator.navigate(NavConfig.get()[NavConfig.Pages.NULL.`val`]!!.route)
    }
}
