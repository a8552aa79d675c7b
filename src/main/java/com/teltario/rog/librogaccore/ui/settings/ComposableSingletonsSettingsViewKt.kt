package com.teltario.rog.librogaccore.ui.settings

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import com.teltario.rog.libroguicore.ui.ROGEntryView
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

// Composable lambdas that capture nothing, shared as single instances.
internal class ComposableSingletonsSettingsViewKt {
  /**
   * drawerContent must be declared before settingsScreen, because settingsScreen reads it during
   * companion initialization.
   */
  companion object {
    @JvmField
    val drawerContent: @Composable (DrawerState) -> Unit = {
      SettingsRootView(it, navController = rememberNavController())
    }

    /**
     * Shows the settings root inside the entry view with no real navigator and no outer nav
     * controller, passing drawerContent as its content.
     */
    @JvmField
    val settingsScreen: @Composable () -> Unit = {
      ROGEntryView(navigator = EmptyDestinationsNavigator, navController = null, content = drawerContent)
    }
  }
}
