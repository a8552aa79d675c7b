/*
 * Registers the settings screen as a navigation destination with a fixed route and no arguments,
 * rendering SettingsScreen as its content.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import androidx.compose.runtime.Composable
import com.teltario.rog.roggamingcenter3.ui.SettingsScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object SettingsScreenDestination : DirectionDestination {

    // Route Name
    override val baseRoute = "settings_screen"

    override val route = baseRoute

    operator fun invoke(): Direction {
        return this
    }

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // Passes the navigator and current back stack entry so SettingsScreen can navigate onward
        // and read its entry.
        SettingsScreen(destinationsNavigator, navBackStackEntry)
    }
}
