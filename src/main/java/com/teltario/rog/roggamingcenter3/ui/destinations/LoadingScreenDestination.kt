/*
 * Registers the loading screen as a navigation destination whose route is a fixed string and whose
 * content renders LoadingScreen.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import androidx.compose.runtime.Composable
import com.teltario.rog.roggamingcenter3.ui.LoadingScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object LoadingScreenDestination : DirectionDestination {

    // Route Name
    override val baseRoute = "loading_screen"

    override val route = baseRoute

    operator fun invoke(): Direction {
        return this
    }

    /**
     * The Unit type of the scope means this destination carries no navigation arguments.
     */
    @Composable
    override fun DestinationScope<Unit>.Content() {
        LoadingScreen(destinationsNavigator, navBackStackEntry)
    }
}
