/*
 * Builds the settings area as a nested navigation graph. SettingsView registers string routes in a
 * ROGNavHost that starts at "Root", and SettingsRootView lists tappable rows that call navigate
 * with those same route strings, so a renamed route must be changed in both places. The drawer
 * state is passed down so the hamburger button can open the app drawer. SettingsRow draws a titled
 * row, an optional chevron and a divider, and runs its callback on tap.
 */
package com.teltario.rog.librogaccore.ui.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.teltario.rog.librogaccore.ui.settings.about.AboutView
import com.teltario.rog.librogaccore.ui.settings.about.EULAView
import com.teltario.rog.librogaccore.ui.settings.about.PPView
import com.teltario.rog.librogaccore.ui.settings.intent.SettingsViewModel
import com.teltario.rog.librogaccore.ui.settings.theme.CustomizeThemeView
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.ROGNavHost
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarNavType
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Only the theme wrapper is rendered, with no content inside it, so this preview shows a blank
 * themed background.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 740)
@Composable
private fun SettingsViewPreview() {
    ArmouryCrateAndroidTheme {

    }
}

@Composable
fun SettingsView(
    navController: NavHostController = rememberNavController(),
    drawerState: DrawerState,
    viewModel: SettingsViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    navigator : DestinationsNavigator = EmptyDestinationsNavigator
) {
    // "Root" is the start destination, so entering this graph always lands on the settings list
    // first.
    ROGNavHost(navController = navController, startDestination = "Root") {
        composable(route = "Root") {
            SettingsRootView(drawerState = drawerState, navController = navController)
        }
        composable(route = "CustomizeTheme") {
            CustomizeThemeView(drawerState = drawerState, navController = navController)
        }
        composable(route = "About") {
            AboutView(drawerState = drawerState, navController = navController)
        }
        composable(route = "AboutPP") {
            // Both callbacks pop one entry off this host's back stack, so accepting and cancelling
            // lead back to the same screen.
            PPView(onCancelClicked = { navController.navigateUp() }, onAcceptClicked = { navController.navigateUp() })
        }
        composable(route = "AboutEULA") {
            EULAView(drawerState = drawerState, navController = navController)
        }
    }
}

@Composable
fun SettingsRootView(
    drawerState: DrawerState,
    viewModel: SettingsViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    navController: NavHostController
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // drawerState.open() is a suspend function, so it runs in a coroutine launched from a
        // scope remembered with this composition.
        ROGTopAppBar(title = stringResource(id = R.string.settings), null, type = ROGTopBarNavType.HAMBURGER, navigationOnClick = { coroutineScope.launch { drawerState.open() } })
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp)) {
            // These titles come from this module's R class, while the top bar title uses the R
            // imported from libroguicore.
            SettingsRow(title = stringResource(id = com.teltario.rog.librogaccore.R.string.customize_theme), onTap = { navController.navigate("CustomizeTheme") })
            SettingsRow(title = stringResource(id = com.teltario.rog.librogaccore.R.string.about), onTap = { navController.navigate("About") })
        }
    }
}

@Composable
private fun SettingsRow(
    title: String,
    onTap: (() -> Unit)? = null
) {
    // Because the key is Unit, the gesture detector is set up once and keeps the onTap it captured
    // then, even if later recompositions pass a different lambda.
    Box(modifier = Modifier.pointerInput(Unit) {
        // The trailing lambda is detectTapGestures' onTap handler, so it fires on a completed tap,
        // and a null callback makes the tap do nothing.
        detectTapGestures {
            onTap?.invoke()
        }

    }, contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weights split the width left after the fixed 24dp icon. For a 312dp row, 264dp
                // remains inside the 24dp side padding, and 240dp after the icon. The title gets
                // 240 × 0.8 / 0.85 ≈ 225.9dp and the spacer gets about 14.1dp.
                Column(
                    modifier = Modifier
                        .weight(0.8f)
                ) {
                    Text(
                        text = title,
                        color = ROGColorScheme.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = FontFamily.SansSerif
                    )
                }
                Spacer(modifier = Modifier.weight(0.05f))
                // Rows without a tap handler get no chevron, but the weighted spacer still keeps
                // the title at the same width share.
                if (onTap != null) {
                    // The drawable is rotated 180 degrees, so it faces the opposite way from how
                    // it is drawn.
                    Icon(painter = painterResource(id = R.drawable.ac_mobile_back_n),
                        contentDescription = "",
                        modifier = Modifier
                            .width(24.dp)
                            .rotate(180f),
                        tint = ROGColorScheme.controlPrimary)
                }
            }
            // The 20dp gaps on each side of the 1dp divider add 41dp below each row's text.
            Spacer(modifier = Modifier
                .height(20.dp)
                .fillMaxWidth())

            Divider(thickness = 1.dp, color = ROGColorScheme.basic80)
            Spacer(modifier = Modifier
                .height(20.dp)
                .fillMaxWidth())

        }

    }
}
