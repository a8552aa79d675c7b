/*
 * Shows the user center as a navigation host with five named routes, starting at the root route.
 * The root route's container reads the view model's UI state and decides what appears: it draws
 * the login, normal-user or elite-user view in place, and for the GDPR state it navigates to the
 * separate GDPR route. Finishing login calls the view model's checkLoginState, and the login view
 * is given that callback on both its paths.
 */
package com.teltario.rog.librogaccore.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.teltario.rog.librogaccore.ui.intent.UserCenterState
import com.teltario.rog.librogaccore.ui.intent.UserCenterViewModel
import com.teltario.rog.librogaccore.ui.login.GDPRView
import com.teltario.rog.librogaccore.ui.login.LoginView
import com.teltario.rog.librogaccore.ui.profile.EliteUserView
import com.teltario.rog.librogaccore.ui.profile.NormalUserView
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ui.ROGNavHost
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import kotlinx.coroutines.CoroutineScope

@Composable
fun UserCenterView(
    drawerState: DrawerState,
    viewModel: UserCenterViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    navController: NavHostController = rememberNavController()
) {
    // Because "Root" is the start destination, the state-driven container appears first; the other
    // routes are shown only when something navigates to them by name.
    ROGNavHost(
        navController,
        "Root",
        builder = {
            // The root route picks the view that matches the current login state
            composable("Root") {
                UserCenterContainerView(navController, drawerState = drawerState)
            }

            composable("Login") {
                // Reached as its own route, the login view gets the same callback as in the
                // container, but it is bound to this function's view model.
                LoginView(drawerState, navController, onLoginFinished = { viewModel.checkLoginState() })
            }

            composable("Normal") {
                NormalUserView(navController, drawerState)
            }

            composable("Elite") {
                EliteUserView(navController, drawerState)
            }

            composable("GDPR") {
                GDPRView(navController, drawerState)
            }
        }
    )
}

@Composable
fun UserCenterContainerView(
    navController: NavHostController,
    viewModel: UserCenterViewModel = hiltViewModel(),
    drawerState: DrawerState,
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    // Changes to uiState recompose this view, and collection pauses while the lifecycle is below
    // STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    RLog.d("uiSate is = $uiState")
    when (uiState) {
        UserCenterState.Login -> {
            LoginView(drawerState, navController, onLoginFinished = { viewModel.checkLoginState() })
        }
        UserCenterState.Normal -> {
            NormalUserView(navController, drawerState)
        }
        UserCenterState.Elite -> {
            EliteUserView(navController, drawerState)
        }

        UserCenterState.GDPR -> {
            // Keyed on Unit, the navigation runs once when this branch enters composition rather
            // than on every recomposition, so repeated reads of the same state do not push GDPR
            // again.
            LaunchedEffect(Unit) { navController.navigate("GDPR") }
        }
    }
}

@DefaultPreviews
@Composable
private fun UserCenterNormalPreview() {
    ArmouryCrateAndroidTheme {

    }
}

@DefaultPreviews
@Composable
private fun UserCenterElitePreview() {
    ArmouryCrateAndroidTheme {

    }
}
