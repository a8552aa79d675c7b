package com.teltario.rog.roggamingcenter3.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import com.teltario.rog.librogaccore.ui.ROGNewsView
import com.teltario.rog.librogaccore.ui.UserCenterView
import com.teltario.rog.librogaccore.ui.settings.SettingsView

/**
 * Holds the drawer-driven screen contents as fixed lambdas, so each is created once and shared.
 */
internal object ComposableSingletonsNavigationKt {
    /**
     * Each lambda forwards the drawer state it receives straight to the screen it shows.
     */
    val rogNewsContent: @Composable (DrawerState) -> Unit = { ROGNewsView(it) }

    val userCenterContent: @Composable (DrawerState) -> Unit = { UserCenterView(it) }

    // The drawer state is the second parameter of SettingsView; all others use their defaults
    val settingsContent: @Composable (DrawerState) -> Unit = { SettingsView(drawerState = it) }
}
