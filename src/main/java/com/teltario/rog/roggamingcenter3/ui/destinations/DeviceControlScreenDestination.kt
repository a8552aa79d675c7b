/*
 * Registers the device control screen as an argument-free navigation destination whose content
 * renders DeviceControlScreen with the navigator and back stack entry.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import androidx.compose.runtime.Composable
import com.teltario.rog.roggamingcenter3.ui.DeviceControlScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object DeviceControlScreenDestination : DirectionDestination {
	
	override val baseRoute = "device_control_screen"
	/**
	 * The route equals the base route because there are no arguments to append.
	 */
	override val route = baseRoute
	
	operator fun invoke(): Direction = this
	
	@Composable
	override fun DestinationScope<Unit>.Content() {
		DeviceControlScreen(destinationsNavigator, navBackStackEntry)
	}
}
