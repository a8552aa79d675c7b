/*
 * Registers the user center screen as a navigation destination with a fixed route and no
 * arguments, and renders it with this scope's navigator and back stack entry.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import androidx.compose.runtime.Composable
import com.teltario.rog.roggamingcenter3.ui.UserCenterScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object UserCenterScreenDestination : DirectionDestination {
    override val baseRoute = "user_center_screen"
    override val route = baseRoute
    /**
     * Returns the object itself as the Direction, because the route carries no arguments.
     */
    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        UserCenterScreen(
            navigator = destinationsNavigator,
            navBackStackEntry = navBackStackEntry
        )
    }
}
