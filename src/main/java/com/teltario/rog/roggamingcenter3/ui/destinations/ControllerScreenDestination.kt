/*
 * Registers the controller screen as an argument-free navigation destination whose content renders
 * ControllerScreen with the navigator and back stack entry.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import androidx.compose.runtime.Composable
import com.teltario.rog.roggamingcenter3.ui.ControllerScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object ControllerScreenDestination : DirectionDestination {

		override val baseRoute = "controller_screen"
	override val route = baseRoute

	/**
	 * With no arguments, invoking the object returns itself as the Direction to navigate to.
	 */
	operator fun invoke(): Direction = this

		@Composable
			override fun DestinationScope<Unit>.Content() {
	ControllerScreen(destinationsNavigator, navBackStackEntry)}
}
