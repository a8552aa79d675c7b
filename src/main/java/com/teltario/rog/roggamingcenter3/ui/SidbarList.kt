/*
 * Registers the sidebar entries and bottom navigation routes with NavConfig, taking routes from
 * the same destination objects that make up NavGraphs.root. Each sidebar entry pairs a
 * NavConfig.Pages value with a route, a drawable selector and a string resource, while the
 * settings and feedback screens are passed separately as bottom routes.
 */
package com.teltario.rog.roggamingcenter3.ui

import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.rog.libroguicore.ui.NavConfig
import com.teltario.rog.libroguicore.ui.data.SidebarItem
import com.teltario.rog.roggamingcenter3.ui.destinations.ControllerScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.DeviceControlScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.FeedbackHubScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.HomeScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.ROGNewsScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.SettingsScreenDestination
import com.teltario.rog.roggamingcenter3.ui.destinations.UserCenterScreenDestination

fun initSidebar() {
    // mapOf keeps insertion order and, for a repeated key, keeps the last pair; the home entry
    // passes -1 for both resource ids where the others pass R.drawable and R.string ids.
    NavConfig.add(
        mapOf(
            NavConfig.Pages.NULL.`val` to SidebarItem(HomeScreenDestination.route, -1, -1),
            NavConfig.Pages.DEVICE_MANAGER.`val` to SidebarItem(
                DeviceControlScreenDestination.route,
                R.drawable.selector_device_manager_icon,
                R.string.device_manager
            ),
            NavConfig.Pages.REMOTE_CONTROL.`val` to SidebarItem(
                ControllerScreenDestination.route,
                R.drawable.selector_remote_controller_icon,
                com.teltario.armourycrate.asusheadsetlibrary_ui.R.string.remote_controller
            ),
            NavConfig.Pages.ROG_NEWS.`val` to SidebarItem(
                ROGNewsScreenDestination.route,
                R.drawable.selector_rog_news_icon,
                com.teltario.armourycrate.asusheadsetlibrary_ui.R.string.rog_news_center
            ),
            NavConfig.Pages.USER_CENTER.`val` to SidebarItem(
                UserCenterScreenDestination.route,
                R.drawable.selector_user_center_icon,
                com.teltario.armourycrate.asusheadsetlibrary_ui.R.string.user_center
            ),
        )
    )

    // Settings and feedback hub routes are kept apart from the sidebar map, and the loading screen
    // appears in neither.
    NavConfig.setBottomNavRoute(
        SettingsScreenDestination.route,
        FeedbackHubScreenDestination.route
    )
}
