/*
 * Narrows the navigation library's destination lookups for routes, back stack entries and the nav
 * controller to the app's TypedDestination type, and exposes the current destination as Compose
 * state. Each lookup uses a plain cast, so a destination of any other type throws
 * ClassCastException. The deprecated members forward to the same lookups.
 */
package com.teltario.rog.roggamingcenter3.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.teltario.rog.roggamingcenter3.ui.destinations.TypedDestination
import com.ramcosta.composedestinations.spec.Route
import com.ramcosta.composedestinations.utils.currentDestinationFlow
import com.ramcosta.composedestinations.utils.destination
import com.ramcosta.composedestinations.utils.startDestination
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val Route.startAppDestination: TypedDestination<*>
	get() = startDestination as TypedDestination<*>

fun NavBackStackEntry.appDestination(): TypedDestination<*> = destination() as TypedDestination<*>

/**
 * The cast runs on each emission only when the flow is collected, so a foreign destination type
 * fails in the collector rather than here.
 */
val NavController.appCurrentDestinationFlow: Flow<TypedDestination<*>> get() = currentDestinationFlow.map { it as TypedDestination<*> }

/**
 * The state holds null until the flow first emits, so callers must handle a missing destination on
 * the first composition.
 */
@Composable
fun NavController.appCurrentDestinationAsState(): State<TypedDestination<*>?> = appCurrentDestinationFlow.collectAsState(null)
@Deprecated("Api will be removed! Use `startAppDestination` instead.", ReplaceWith("startAppDestination"))
val Route.startDestination: TypedDestination<*>
	get() = startDestination as TypedDestination<*>

@Deprecated("Api will be removed! Use `appDestination()` instead.", ReplaceWith("appDestination()"))
val NavBackStackEntry.navDestination: TypedDestination<*>
	get() = appDestination()
/**
 * Looks the destination up within the given graph, which defaults to the root graph.
 */
@Deprecated("Api will be removed! Use `appDestination()` instead.", ReplaceWith("appDestination"))
fun NavBackStackEntry.navDestination(navGraph: NavGraph = NavGraphs.root): TypedDestination<*> = destination(navGraph) as TypedDestination<*>
@Deprecated("Api will be removed! Use `appDestination()` instead.", ReplaceWith("appDestination"))
fun NavBackStackEntry.appDestination(navGraph: NavGraph = NavGraphs.root): TypedDestination<*> = destination(navGraph) as TypedDestination<*>
