/*
 * Hosts the headset's Compose UI in one activity. onCreate builds a NavHost that starts at
 * DashboardScreen, and every route renders a screen that shares a single DashboardViewModel. On
 * the first composition the intent's "device_address" extra goes to the view model, its onCreate
 * runs, and the UI may jump to LoadingScreen if a connection is in progress. Every recomposition
 * then asks the view model to check for disconnects and back navigation, and shows a disconnect
 * dialog while its flag is set. onDestroy hands teardown to the view model.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.ConnectionScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.DashboardScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.EqualizerScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.FirmwareScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.HotkeyGuideScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.HotkeyScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.HotkeySettingScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.LightingScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.PowerScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.SettingScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.SoundOptimizationScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Dialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.LoadingScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.LoadingScreenOption
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

class B301Activity : ComponentActivity() {
    /**
     * Log tag built from the class name, used by the log call in onDestroy.
     */
    private val TAG = B301Activity::class.simpleName.toString()
    /**
     * Inside the composable lambdas, this refers to other receivers, so this alias lets the
     * LoadingScreen callback pass the activity itself.
     */
    val activity = this

    /**
     * A plain field, not Compose state, so changing it never triggers recomposition, yet it keeps
     * its value across recompositions of this activity instance.
     */
    private var isFirst = true

    /**
     * Null until the first composition assigns it, which is why every use goes through a safe
     * call.
     */
    var dashboardViewModel: DashboardViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val context = LocalContext.current
            val navController = rememberNavController()
            // remember returns the same instance on later recompositions, so this reassignment
            // keeps storing one object; finish is passed so the view model can close the activity.
            dashboardViewModel = remember { DashboardViewModel(this@B301Activity,::finish) }


            // All four transitions are None, so route changes switch instantly in both directions.
            NavHost(
                navController = navController,
                startDestination = "DashboardScreen",
                enterTransition = { EnterTransition.None },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { ExitTransition.None }) {
                composable("DashboardScreen") {
                    DashboardScreen(
                        navController = navController, dashboardViewModel = dashboardViewModel
                    )
                }
                composable("LoadingScreen") {
                    // Falls back to a default LoadingScreenOption when there is no view model.
                    val loadingScreenOption =  dashboardViewModel?.loadingScreenOption ?: LoadingScreenOption()
                    LoadingScreen(
                        loadingScreenOption = loadingScreenOption,
                        showDialog = dashboardViewModel?.showTimeoutDialog,
                        onStartConnect = { dashboardViewModel?.StartConnectCB(navController,activity,context) },
                        onDialogOkClicked = { dashboardViewModel?.onTimeoutOkClicked(null) },
                        shortMessage = "",
                        messageDialog = stringResource(id = R.string.single_tip_dialog),
                        okButtonText = stringResource(id = R.string.ok)
                    )
                }
                composable("SoundOptimizationScreen") {
                    SoundOptimizationScreen(navController, dashboardViewModel)
                }
                composable("LightingScreen") {
                    LightingScreen(navController,dashboardViewModel)
                }
                composable("PowerScreen") {
                    PowerScreen(navController,dashboardViewModel)
                }
                // The route name differs from the screen it renders.
                composable("MultipointScreen") {
                    ConnectionScreen(navController,dashboardViewModel)
                }
                composable("FirmwareScreen") {
                    FirmwareScreen(navController,dashboardViewModel)
                }
                composable("SettingScreen") {
                    SettingScreen(navController,dashboardViewModel)
                }
                composable("EqualizerScreen") {
                    EqualizerScreen(navController,dashboardViewModel)
                }
                composable("HotkeyScreen") {
                    HotkeyScreen(navController,dashboardViewModel)
                }
                composable("HotkeySettingScreen") {
                    // setGesture runs only when both gestureStatus and functionStatus are
                    // non-null; if either is null, nothing is saved.
                    HotkeySettingScreen(navController,dashboardViewModel,onSaveGesture = { c,gestureStatus,functionStatus ->
                        gestureStatus?.let { status ->
                            functionStatus?.let { dashboardViewModel?.setGesture(c,status,it) }
                        }
                    })
                }
                composable("HotkeyGuideScreen") {
                    HotkeyGuideScreen(navController,dashboardViewModel)
                }
            }
            // One-time setup on the first composition
            if (isFirst) {
                // Cleared before the setup calls, so every later recomposition skips this block.
                isFirst = false
                // Passes null if the intent carries no such extra.
                dashboardViewModel?.setCurrentDevice(intent.getStringExtra("device_address"))
                dashboardViewModel?.onCreate(context)
                // Runs only in the first composition, so a later change to onConnectingEvent does
                // not navigate from here.
                CheckOnConnecting(dashboardViewModel, navController)
            }
            // These calls sit outside the one-time block and repeat on every recomposition.
            dashboardViewModel?.CheckDeviceDisconnect()
            dashboardViewModel?.CheckPopBack(this)
            ShowDialog(dashboardViewModel)
        }
    }

    override fun onDestroy() {
        Logger.log(true, TAG, "")
        super.onDestroy()
        // Passes the activity so the view model can release what it set up in onCreate.
        dashboardViewModel?.onDestroy(this)
    }

    @Composable
    fun CheckOnConnecting(dashboardViewModel: DashboardViewModel?, navHostController: NavHostController) {
        // Comparing with true treats a null view model the same as false, so the UI stays on the
        // dashboard in both cases.
        if (dashboardViewModel?.onConnectingEvent == true) {
            navHostController.navigate("LoadingScreen")
        }
    }

    @Composable
    fun ShowDialog(dashboardViewModel: DashboardViewModel?) {
        if (dashboardViewModel?.showDisconnectDialog == true) {
            DialogDisconnect(dashboardViewModel = dashboardViewModel)
        }
    }

    @Composable
    fun DialogDisconnect(dashboardViewModel: DashboardViewModel?) {
        // showDialog is remembered and starts true. Dismissing hides the dialog even if
        // showDisconnectDialog is still true, and it stays hidden until this composable leaves
        // composition and comes back.
        if (dashboardViewModel != null) {
            var showDialog by remember {
                mutableStateOf(true)
            }
            val buttonList =
                listOf(Pair(stringResource(id = R.string.ok), dashboardViewModel::onDisconnectOkClicked))
            if (showDialog) {
                AcheadsetandroidTheme {
                    Dialog(
                        header = "",
                        message = stringResource(id = R.string.single_tip_dialog),
                        width = 320,
                        buttons = buttonList,
                        height = 220,
                        onDismissRequest = { showDialog = false })
                }
            }
        }
    }
}
