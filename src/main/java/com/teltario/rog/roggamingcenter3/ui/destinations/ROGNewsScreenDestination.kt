/*
 * Registers the news screen as an argument-free navigation destination whose content renders
 * ROGNewsScreen with the scope's navigator and back stack entry.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import androidx.compose.runtime.Composable
import com.teltario.rog.roggamingcenter3.ui.ROGNewsScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object ROGNewsScreenDestination : DirectionDestination {

    // Route Name
    override val baseRoute = "r_o_g_news_screen"

    /**
     * Reuses baseRoute unchanged, since there are no arguments to append.
     */
    override val route = baseRoute

    operator fun invoke(): Direction {
        return this
    }

    @Composable
    override fun DestinationScope<Unit>.Content() {
        ROGNewsScreen(destinationsNavigator, navBackStackEntry)
    }
}
