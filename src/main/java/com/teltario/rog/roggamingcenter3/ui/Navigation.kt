/*
 * Declares the app's navigation destinations and the host that renders them. Every destination
 * except DeviceControlScreen wraps one content view in ROGEntryView and passes along the navigator
 * and back-stack entry it receives from the graph. DeviceControlScreen instead sets
 * RouteRepo.currentRoute and hands off to an Activity. Navigation builds the host engine and
 * controller, gives them to DestinationsNavHost with the root graph, and passes the same
 * controller to BackMainActivityWorkaround.
 */
package com.teltario.rog.roggamingcenter3.ui

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.rog.librogaccore.ui.ControllerView
import com.teltario.rog.librogaccore.ui.ROGNewsView
import com.teltario.rog.librogaccore.ui.UserCenterView
import com.teltario.rog.librogaccore.ui.feedback.FeedbackHubView
import com.teltario.rog.librogaccore.ui.launch.LaunchView
import com.teltario.rog.librogaccore.ui.settings.SettingsView
import com.teltario.rog.libroguicore.ext.StartROGActivity
import com.teltario.rog.libroguicore.lagacy.RouteRepo
import com.teltario.rog.libroguicore.ui.BackMainActivityWorkaround
import com.teltario.rog.libroguicore.ui.HomeView
import com.teltario.rog.libroguicore.ui.NavConfig
import com.teltario.rog.libroguicore.ui.ROGEntryView
import com.teltario.rog.libroguicore.ui.ROGNavGraph
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.rememberNavHostEngine
import com.ramcosta.composedestinations.spec.NavHostEngine

@Destination
@Composable
fun HomeScreen(
    navigator: DestinationsNavigator,
    navBackStackEntry: NavBackStackEntry,
) {
    // dSheetScrim = true is passed only here, and every other screen uses the default.
    ROGEntryView(navigator = navigator, navBackStackEntry = navBackStackEntry, dSheetScrim = true) {
        // HomeView ignores the argument that ROGEntryView passes into its content lambda and takes
        // only the navigator.
        HomeView(
            navigator = navigator
        )
    }
}

/**
 * Resets the current route to the first sidebar entry and opens the device list activity.
 */
@Destination
@Composable
fun DeviceControlScreen(
    navigator: DestinationsNavigator,
    navBackStackEntry: NavBackStackEntry,
) {
    // Falls back to an empty route when NavConfig has no DEVICE_MANAGER entry, so
    // RouteRepo.currentRoute is never null.
    RouteRepo.currentRoute = NavConfig.get()[NavConfig.Pages.DEVICE_MANAGER.`val`]?.route ?: ""
    val ctx = LocalContext.current
    // The Intent names DeviceListActivity by class, so it targets that component directly rather
    // than being resolved through intent filters.
    val bleIntent = Intent(ctx, DeviceListActivity::class.java)
    // This destination draws no Compose UI. It only sets the route and starts DeviceListActivity.
    StartROGActivity(ctx, bleIntent)
}

@Destination
@Composable
fun ControllerScreen(
    navigator: DestinationsNavigator,
    navBackStackEntry: NavBackStackEntry,
) {
    ROGEntryView(navigator = navigator, navBackStackEntry = navBackStackEntry) {
        // The lambda argument from ROGEntryView is passed here by position. SettingsScreen passes
        // the same argument by name as drawerState.
        ControllerView(it, navigator = navigator)
    }
}

@Destination
@Composable
fun ROGNewsScreen(
    navigator: DestinationsNavigator,
    navBackStackEntry: NavBackStackEntry,
) {
    ROGEntryView(navigator = navigator, navBackStackEntry = navBackStackEntry) {
        ROGNewsView(it)
    }
}

@Destination
@Composable
fun UserCenterScreen(
    navigator: DestinationsNavigator,
    navBackStackEntry: NavBackStackEntry,
) {
    ROGEntryView(navigator = navigator, navBackStackEntry = navBackStackEntry) {
        // Like ROGNewsView, this view gets only the lambda argument and is given no navigator from
        // here.
        UserCenterView(it)
    }
}

/**
 * start = true makes LoadingScreen the start destination of the graph that ROGNavGraph defines.
 */
@ROGNavGraph(start = true)
@Destination
@Composable
fun LoadingScreen(
    navigator: DestinationsNavigator,
    navBackStackEntry: NavBackStackEntry,
) {
    ROGEntryView(navigator = navigator, navBackStackEntry = navBackStackEntry) {
        // LaunchView and FeedbackHubView take the navigator instead of the lambda argument.
        LaunchView(navigator = navigator)
    }
}

@Destination
@Composable
fun SettingsScreen(
    navigator: DestinationsNavigator,
    navBackStackEntry: NavBackStackEntry,
) {
    ROGEntryView(navigator = navigator, navBackStackEntry = navBackStackEntry) {
        SettingsView(drawerState = it)
    }
}

@Destination
@Composable
fun FeedbackHubScreen(
    navigator: DestinationsNavigator,
    navBackStackEntry: NavBackStackEntry,
) {
    ROGEntryView(navigator = navigator, navBackStackEntry = navBackStackEntry) {
        FeedbackHubView(navigator = navigator)
    }
}

/**
 * ROG navigation entry
 */
@Composable
fun Navigation(
    modifier: Modifier = Modifier,
    engine: NavHostEngine = rememberNavHostEngine(navHostContentAlignment = Alignment.TopCenter),
    controller: NavHostController = engine.rememberNavController(),
) {
    val backStackEntry by controller.currentBackStackEntryAsState()
    val route = backStackEntry?.destination?.route ?: NavGraphs.root.startRoute.toString()

    // The start route comes from the same root graph that is passed as navGraph, so the two always
    // agree. The engine and controller are the defaults built in the parameter list unless a
    // caller supplies its own.
    DestinationsNavHost(
        navGraph = NavGraphs.root,
        startRoute = NavGraphs.root.startRoute,
        engine = engine,
        navController = controller,
    )
    // This call comes after the host and is given the same NavHostController, so it works on the
    // back stack that DestinationsNavHost fills.
    BackMainActivityWorkaround(navigator = controller)
}
