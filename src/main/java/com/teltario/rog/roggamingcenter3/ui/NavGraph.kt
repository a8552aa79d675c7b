/*
 * Implements NavGraphSpec for one graph and indexes its destinations by route for lookup.
 */
package com.teltario.rog.roggamingcenter3.ui

import com.teltario.rog.roggamingcenter3.ui.destinations.TypedDestination
import com.ramcosta.composedestinations.spec.NavGraphSpec
import com.ramcosta.composedestinations.spec.Route

data class NavGraph(
    override val route: String,
    override val startRoute: Route,
    val destinations: List<TypedDestination<*>>,
    override val nestedNavGraphs: List<NavGraph> = emptyList<NavGraph>()
) : NavGraphSpec {
    /**
     * Built once when the graph is constructed; if two destinations share a route, associateBy
     * keeps the last one.
     */
    override val destinationsByRoute = destinations.associateBy { it.route }
}
