/*
 * Hosts a Compose navigation graph of headset screens that all share one DashboardViewModel and
 * one PageSettings, each created once and kept by remember. On the first composition it passes the
 * "device_address" intent extra to the view model, starts it, may jump to the loading screen, and
 * raises the disconnect dialog with a not-found error code if no current device results. Every
 * later recomposition reruns the view model's disconnect and pop-back checks and shows the dialog
 * whenever the model's flag is set. onDestroy hands the activity back to the view model.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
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
import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Dialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.LoadingScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.LoadingScreenOption
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus

class O701Activity: ComponentActivity() {
    private val TAG = O701Activity::class.simpleName.toString()
    /**
     * Lets lambdas inside the composition refer to the activity, as the LoadingScreen connect
     * callback does.
     */
    private val activity = this
    /**
     * A plain field, not Compose state, so it survives recompositions and makes the setup block
     * run once per activity instance.
     */
    private var isFirst = true
    /**
     * Null until setContent first composes; it is stored here so that onDestroy and the helper
     * composables can reach the remembered instance.
     */
    private var dashboardViewModel : DashboardViewModel? = null
    private var pageSettings: PageSettings? = null
    /**
     * Makes CheckOnConnecting navigate to LoadingScreen at most once, even if onConnectingEvent
     * stays true over many recompositions.
     */
    private var isLoadingShowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val navController = rememberNavController()
            val context = LocalContext.current
            // remember keeps the same view model across recompositions; the trailing lambda
            // finishes the activity whenever the view model invokes it.
            val viewModel = remember {
                DashboardViewModel(this@O701Activity) {
                    finish()
                }
            }
            dashboardViewModel = viewModel
            val pageSettingsOfO701= remember { PageSettings() }
            pageSettings = pageSettingsOfO701
            NavHost(
                navController = navController,
                startDestination = "DashboardScreen",
                enterTransition = { EnterTransition.None },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { ExitTransition.None },
            ) {
                composable("DashboardScreen") {
                    DashboardScreen(context, navController, dashboardViewModel)
                }
                composable("LoadingScreen") {
                    // Uses default LoadingScreenOption values if the view model is null; the
                    // connect callback retries through StartConnectCB, and the timeout OK callback
                    // passes null.
                    LoadingScreen(
                        context,
                        dashboardViewModel?.loadingScreenOption?: LoadingScreenOption(),
                        dashboardViewModel?. showTimeoutDialog,
                        {dashboardViewModel?.StartConnectCB(navController,activity,context)},
                        { dashboardViewModel?.onTimeoutOkClicked(null)},
                        "",
                        stringResource(R.string.single_tip_dialog),
                        stringResource(R.string.ok))
                }
                // The settings routes are registered only when pageSettings is non-null, and it is
                // assigned just above from the remembered instance.
                pageSettings?.let { settings ->
                    composable("SoundOptimizationScreen") {
                        SoundOptimizationScreen(context, navController, dashboardViewModel, settings)
                    }
                    composable("EqualizerScreen") {
                        EqualizerScreen(context, navController, dashboardViewModel, settings)
                    }
                    composable("LightingScreen") {
                        LightingScreen(context, navController, dashboardViewModel, settings)
                    }
                    composable("LightingSettingScreen") {
                        LightingSettingScreen(context, navController, dashboardViewModel, settings)
                    }
                    composable("PowerScreen") {
                        PowerScreen(context, navController, dashboardViewModel, settings)
                    }
                    composable("MultipointScreen") {
                        MultipointScreen(context, navController, dashboardViewModel, settings)
                    }
                    composable("FirmwareScreen") {
                        FirmwareScreen(context, navController, dashboardViewModel)
                    }
                    composable("HotkeyScreen") {
                        HotkeyScreen(context, navController, dashboardViewModel, settings)
                    }
                    composable("HotkeySettingScreen") {
                        // The chosen gesture is forwarded only when both status and function
                        // status are non-null; otherwise it is silently dropped.
                        HotkeySettingScreen(context, navController, dashboardViewModel, settings) { c: Context, status: GestureStatus?, funcstatus: GestureFunctionStatus? ->
                            if(status != null && funcstatus!= null)
                                dashboardViewModel?.setGesture(c,status,funcstatus)
                        }
                    }
                    composable("HotkeyGuideScreen") {
                        HotkeyGuideScreen(context, navController, dashboardViewModel)
                    }
                    composable("SettingScreen") {
                        SettingScreen(context, navController, dashboardViewModel, settings)
                    }
                }
            }
            // Order matters: the device address is set before the view model's onCreate and before
            // currentDevice is read. A missing extra passes null.
            if (isFirst) {
                isFirst = false

                dashboardViewModel?.setCurrentDevice(intent.getStringExtra("device_address"))
                dashboardViewModel?.onCreate(context)
                CheckOnConnecting(dashboardViewModel, navController)
                // With no device, the message becomes the numeric code of
                // ERR_CONNECTION_DEVICE_NOT_FOUND, and the flag makes ShowDialog below render the
                // dialog in this same pass.
                if (dashboardViewModel?.currentDevice == null) {
                    dashboardViewModel?.message =
                        T_RET.ERR_CONNECTION_DEVICE_NOT_FOUND.code.toString()
                    dashboardViewModel?.showDisconnectDialog = true
                }
            }
            // Unlike the block above, these checks run on every recomposition of the content.
            dashboardViewModel?.CheckDeviceDisconnect()
            dashboardViewModel?.CheckPopBack(this@O701Activity)

            ShowDialog(dashboardViewModel)

        }
    }

    override fun onDestroy() {
        Logger.log(true, TAG, "")
        super.onDestroy()
        // Called after super.onDestroy, and only if the content was ever composed; otherwise the
        // field is still null.
        dashboardViewModel?.onDestroy(this)
    }

    @Composable
    fun CheckOnConnecting(model: DashboardViewModel?, navHostController: NavHostController) {
        // All three conditions must hold: a model, a connecting event, and no earlier navigation
        // to the loading screen.
        if (model != null && model.onConnectingEvent && !isLoadingShowed) {
            isLoadingShowed = true
            navHostController.navigate("LoadingScreen")
        }
    }

    @Composable
    fun ShowDialog(model: DashboardViewModel?) {
        if (model != null) {
            if (model.showDisconnectDialog) {
                DialogDisconnect(model)
            }
        }
    }

    @Composable
    fun DialogDisconnect(model: DashboardViewModel?) {
        if (model != null) {
            // Dismissing clears only this local flag and leaves the model's showDisconnectDialog
            // true, so the dialog stays hidden for as long as this composable stays in the
            // composition.
            var show by remember { mutableStateOf(true) }

            val buttonList = listOf(
                stringResource(R.string.ok) to remember(model) { model::onDisconnectOkClicked }
            )
            if (show) {
                AcheadsetandroidTheme {
                    // The title is empty and the model's message is appended in parentheses, so an
                    // error code such as 42 shows as the tip text followed by " (42)", inside a
                    // fixed 320 by 220 box.
                    Dialog(
                        "",
                        stringResource(R.string.single_tip_dialog) + " (${model.message})",
                        width = 320,
                        buttons = buttonList,
                        height = 220,
                        onDismiss = { show = false },
                    )
                }
            }
        }
    }
}
