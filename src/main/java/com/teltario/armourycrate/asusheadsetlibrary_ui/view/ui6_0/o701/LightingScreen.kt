/*
 * Routes three O701 entry points to pages built elsewhere by plain delegation, with no state of
 * their own. A null model is passed through unchanged, so handling null is up to the called pages.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

// The O701 pages that O701Activity registers and the tree doesn't hold in this package: they show
// the B301 pages of the same name, which work on the same DashboardViewModel and its current device.

@Composable
internal fun LightingScreen(context: Context, navHostController: NavHostController, model: DashboardViewModel?, settings: PageSettings) {
    // The full package path is needed: an unqualified LightingScreen here would call this same
    // function and recurse without end.
    com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.LightingScreen(navHostController, model)
}

/** Nothing navigates here yet; the lighting page holds the effect and brightness settings. */
@Composable
internal fun LightingSettingScreen(context: Context, navHostController: NavHostController, model: DashboardViewModel?, settings: PageSettings) {
    // This unqualified call resolves to the O701 LightingScreen above, which reaches the B301
    // page.
    LightingScreen(context, navHostController, model, settings)
}

@Composable
internal fun FirmwareScreen(context: Context, navHostController: NavHostController, model: DashboardViewModel?) {
    com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.FirmwareScreen(navHostController, model)
}
