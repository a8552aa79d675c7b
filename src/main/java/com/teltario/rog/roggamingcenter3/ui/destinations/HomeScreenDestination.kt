/*
 * Registers the home screen as an argument-free navigation destination whose content hands the
 * navigator and back stack entry to HomeScreen.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import androidx.compose.runtime.Composable
import com.teltario.rog.roggamingcenter3.ui.HomeScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object HomeScreenDestination : DirectionDestination {

    // Route Name
    override val baseRoute = "home_screen"

    override val route = baseRoute

    /**
     * Calling HomeScreenDestination() returns the object itself as the Direction to navigate to.
     */
    operator fun invoke(): Direction {
        return this
    }

    @Composable
    override fun DestinationScope<Unit>.Content() {
        HomeScreen(destinationsNavigator, navBackStackEntry)
    }
}
