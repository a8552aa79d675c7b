package com.teltario.rog.librogaccore.ui.settings

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import com.teltario.rog.libroguicore.ui.ROGEntryView
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

// Composable lambdas that capture nothing, shared as single instances.
internal class ComposableSingletonsSettingsViewKt {
  /**
   * lambda_1 must be declared before lambda_2, because lambda_2 reads it during companion
   * initialization.
   */
  companion object {
    @JvmField
    val lambda_1: @Composable (DrawerState) -> Unit = {
      SettingsRootView(it, navController = rememberNavController())
    }

    /**
     * Shows the settings root inside the entry view with no real navigator and no outer nav
     * controller, passing lambda_1 as its content.
     */
    @JvmField
    val lambda_2: @Composable () -> Unit = {
      ROGEntryView(navigator = EmptyDestinationsNavigator, navController = null, content = lambda_1)
    }
  }
}
