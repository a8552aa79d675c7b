/*
 * Runs the headset dashboard as one Compose activity, in which a NavHost maps route strings to
 * screens and every screen gets the same nav controller and the same DashboardViewModel. On the
 * first composition the device address from the launching intent goes to the model, the model's
 * onCreate runs, and the app moves to the loading route if the model reports a connection in
 * progress. After that, every recomposition asks the model to check for a disconnect and a
 * pop-back, and shows the disconnect dialog while the model flags it. onDestroy passes the
 * activity to the model's onDestroy after the base teardown.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Dialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.LoadingScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.LoadingScreenOption
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

class B301Activity : ComponentActivity() {
    private val TAG = B301Activity::class.simpleName.toString()
    private val activity = this
    private var dashboardViewModel: DashboardViewModel? = null
    /**
     * This is a plain field, not Compose state, so setting it does not trigger a recomposition.
     * Once it is true, it blocks any further navigation to the loading route for the rest of this
     * activity instance.
     */
    private var isLoadingShowed = false
    /**
     * This guards the setup block so it runs once per activity instance, because the field
     * outlives recompositions. A recreated activity starts again at true and repeats the setup.
     */
    private var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val deviceName = Build.MODEL

        enableEdgeToEdge()
        setContent {
            val controller = rememberNavController()
            // remember keeps one model across recompositions. The field is reassigned on each
            // pass, so onDestroy still reaches that same instance. The trailing lambda lets the
            // model finish the activity.
            dashboardViewModel = remember { DashboardViewModel(activity){finish()} }
            val context = LocalContext.current

            // Every transition is None, so route changes swap screens without animation.
            NavHost(
                navController = controller, startDestination = "DashboardScreen",
                enterTransition = { EnterTransition.None },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { ExitTransition.None },
            ) {
                composable(route = "DashboardScreen") {
                    DashboardScreen(controller, dashboardViewModel)
                }

                composable(route = "LoadingScreen") {
                    // If the model is null, a default LoadingScreenOption is used.
                    val loadingScreenOption =
                        dashboardViewModel?.loadingScreenOption ?: LoadingScreenOption()
                    LoadingScreen(
                        context,
                        loadingScreenOption,
                        dashboardViewModel?.showTimeoutDialog,
                        {
                            // This callback hands the controller, the activity and the context to
                            // the model's StartConnectCB. The next callback forwards a null to
                            // onTimeoutOkClicked.
                            dashboardViewModel?.StartConnectCB(controller, activity, context)
                        },
                        { dashboardViewModel?.onTimeoutOkClicked(null) },
                        "", stringResource(R.string.single_tip_dialog),
                        stringResource(R.string.ok),
                    )
                }

                composable(route = "SoundOptimizationScreen") {
                    SoundOptimizationScreen(controller, dashboardViewModel)
                }
                composable(route = "LightingScreen") {
                    LightingScreen(controller, dashboardViewModel)
                }
                composable(route = "PowerScreen") {
                    PowerScreen(controller, dashboardViewModel)
                }
                // The route name differs from the screen it shows, so navigation to
                // ConnectionScreen must use "MultipointScreen".
                composable(route = "MultipointScreen") {
                    ConnectionScreen(controller, dashboardViewModel)
                }

                //FW
                composable(route = "FirmwareScreen") {
                    FirmwareScreen(controller, dashboardViewModel)
                }

                //Setting
                composable(route = "SettingScreen") {
                    SettingScreen(controller, dashboardViewModel)
                }

                //Equalizer
                composable(route = "EqualizerScreen") {
                    EqualizerScreen(controller, dashboardViewModel)
                }

                //Hotkey
                composable(route = "HotkeyScreen") {
                    HotkeyScreen(controller, dashboardViewModel)
                }

                //Hotkey Pick
                composable(route = "HotkeySettingScreen") {
                    HotkeySettingScreen(controller, dashboardViewModel) { c, status, functionStatus ->
                        if (status != null && functionStatus != null) {
                            dashboardViewModel?.setGesture(
                                c,
                                status,
                                functionStatus
                            )
                        }
                    }
                }
                //Hotkey Guide
                composable(route = "HotkeyGuideScreen") {
                    HotkeyGuideScreen(controller, dashboardViewModel)
                }


            }

            // One-time setup on the first composition
            if (isFirst) {
                isFirst = false
                // getStringExtra returns null when the extra is absent, and that null is passed on
                // unchanged.
                dashboardViewModel?.setCurrentDevice(intent.getStringExtra("device_address"))
                dashboardViewModel?.onCreate(context)
                // This check sits inside the one-time block, so it only sees the connecting flag
                // as it stands on the first composition.
                CheckOnConnecting(dashboardViewModel, controller)
            }


            // These calls and ShowDialog run on every recomposition, after the NavHost has been
            // set up.
            dashboardViewModel?.CheckDeviceDisconnect()
            dashboardViewModel?.CheckPopBack(this)
            ShowDialog(dashboardViewModel)
        }
    }

    override fun onDestroy() {
        Logger.log(true, TAG, "")
        super.onDestroy()
        // The model's onDestroy runs after super.onDestroy and receives the activity.
        dashboardViewModel?.onDestroy(this)
    }


    @Composable
    fun CheckOnConnecting(
        model: DashboardViewModel?,
        navHostController: NavHostController
    ) {
        if (model != null) {
            if (model.onConnectingEvent) {
                // Together with the assignment that follows, this limits navigation to
                // "LoadingScreen" to one time, even if onConnectingEvent stays true.
                if (isLoadingShowed) return
                isLoadingShowed = true
                navHostController.navigate("LoadingScreen")
            }
        }
    }

    @Composable
    fun ShowDialog(
        model: DashboardViewModel?
    ) {
        if (model != null) {
            if (model.showDisconnectDialog) {
                DialogDisconnect(model)
            }
        }
    }

    @Composable
    fun DialogDisconnect(
        model: DashboardViewModel?
    ) {
        if (model != null) {
            // This local flag starts as true. Dismissing the dialog hides it even while
            // model.showDisconnectDialog is still true. If the flag goes false and then true
            // again, this composable leaves and re-enters composition, so the state resets and the
            // dialog shows again.
            val showDialog = remember { mutableStateOf(true) }
            // A single OK button is bound to the model's onDisconnectOkClicked by method
            // reference.
            val buttonList = listOf(
                Pair(stringResource(R.string.ok), model::onDisconnectOkClicked),
            )
            if (showDialog.value) {
                AcheadsetandroidTheme {
                    Dialog(
                        "",
                        stringResource(R.string.single_tip_dialog),
                        width = 320,
                        buttons = buttonList,
                        height = 220,
                        onDismiss = { showDialog.value = false }
                    )
                }
            }
        }
    }

}
