/*
 * Holds two stored composable lambdas that render the launch and entry views, passing
 * EmptyDestinationsNavigator and no activity.
 */
package com.teltario.rog.librogaccore.ui.launch

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import com.teltario.rog.libroguicore.ui.ROGEntryView
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

/**
 * The drawer state argument is ignored, so the drawer always renders LaunchView.
 */
val launchViewDrawerContent: @Composable (DrawerState) -> Unit = {
    LaunchView(EmptyDestinationsNavigator)
}

/**
 * Uses launchViewDrawerContent as the entry view's drawer.
 */
val rogEntryContent: @Composable () -> Unit = {
    ROGEntryView(navigator = EmptyDestinationsNavigator, appCompatActivity = null, drawerContent = launchViewDrawerContent)
}
