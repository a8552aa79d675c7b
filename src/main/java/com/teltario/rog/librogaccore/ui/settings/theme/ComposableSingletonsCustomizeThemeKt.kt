/*
 * Keeps two composable lambdas as object fields: themeScreen renders ROGEntryView and passes it
 * drawerContent, which draws CustomizeThemeView with a navigation controller remembered inside
 * that lambda's own composition.
 */
package com.teltario.rog.librogaccore.ui.settings.theme

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController

import com.teltario.rog.libroguicore.ui.ROGEntryView
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

// Shared composable lambdas for the customize theme screen.
object ComposableSingletonsCustomizeThemeKt {
  internal val drawerContent: @Composable (DrawerState) -> Unit = { drawerState ->
    CustomizeThemeView(rememberNavController(), drawerState)
  }

  /**
   * The navigator passed here performs no navigation and the drawer state is null, so
   * drawerContent is the only content supplied.
   */
  internal val themeScreen: @Composable () -> Unit = {

      ROGEntryView(destinationsNavigator = EmptyDestinationsNavigator, drawerState = null, drawerContent = drawerContent)

  }
}
