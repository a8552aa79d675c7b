/*
 * Holds sample composable lambdas for previews: a drawer body, and a full entry view that embeds
 * it.
 */
package com.teltario.rog.libsampleplugin.compose

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable

import com.teltario.rog.libroguicore.ui.ROGEntryView
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

object SampleViewComposables {
    /**
     * Ignores the drawerState it receives and builds its own closed state with
     * rememberDrawerState.
     */
    val drawerPreviewContent: (@Composable (drawerState: DrawerState) -> Unit) = {
        SamplePluginView(drawerState = rememberDrawerState(DrawerValue.Closed))
    }

    /**
     * Uses EmptyDestinationsNavigator and no top bar.
     */
    val entryPreviewContent: @Composable () -> Unit = {
        ROGEntryView(
            navigator = EmptyDestinationsNavigator,
            topBar = null,
            drawerContent = drawerPreviewContent
        )
    }
}
