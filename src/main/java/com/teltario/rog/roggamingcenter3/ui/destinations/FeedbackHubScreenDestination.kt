/*
 * Registers the feedback hub screen as a navigation destination with a fixed route and no
 * arguments, rendering FeedbackHubScreen as its content.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import androidx.compose.runtime.Composable
import com.teltario.rog.roggamingcenter3.ui.FeedbackHubScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object FeedbackHubScreenDestination : DirectionDestination {

    // Route Name
    override val baseRoute = "feedback_hub_screen"

    /**
     * The route has no argument placeholders, so navigating here needs no parameters.
     */
    override val route = baseRoute

    operator fun invoke(): Direction {
        return this
    }

    @Composable
    override fun DestinationScope<Unit>.Content() {
        FeedbackHubScreen(destinationsNavigator, navBackStackEntry)
    }
}
