/*
 * Declares the single root navigation graph from the screen destination objects, with the loading
 * screen as its start and no nested graphs.
 */
package com.teltario.rog.roggamingcenter3.ui

import com.teltario.rog.roggamingcenter3.ui.destinations.ControllerScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.DeviceControlScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.FeedbackHubScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.HomeScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.LoadingScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.ROGNewsScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.SettingsScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.UserCenterScreenDestination

object NavGraphs {
    /**
     * LoadingScreenDestination is both the start route and one of the eight listed destinations,
     * so its route also resolves through destinationsByRoute; nestedNavGraphs falls back to the
     * empty default.
     */
    val root = NavGraph(
        route = "root",
        startRoute = LoadingScreenDestination,
        destinations = listOf(
            HomeScreenDestination,
            DeviceControlScreenDestination,
            ControllerScreenDestination,
            ROGNewsScreenDestination,
            UserCenterScreenDestination,
            LoadingScreenDestination,
            SettingsScreenDestination,
            FeedbackHubScreenDestination,
        )
    )
}
