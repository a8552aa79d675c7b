/*
 * Builds the grid content for each device list entry. The outer lambda captures the items, view
 * model and context, and returns a composable that runs once per index inside a LazyGridItemScope.
 * Each entry is read as a MultiPointDevice and turned into a title, key, icon and click action,
 * which are then passed to BuildDeviceListItem.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

val DeviceListItemContent: (
    items: List<Any?>,
    dashboardViewModel: DashboardViewModel,
    context: Context
) -> @Composable LazyGridItemScope.(Int) -> Unit = { items, dashboardViewModel, context ->
    { index ->
        val device = items[index] as MultiPointDevice
        // Each of these is assigned exactly once in one of the two branches below; an entry that
        // is not a MultiPointDevice makes the cast above throw.
        val name: String?
        val key: String?
        val icon: Painter?
        val onClick: () -> Unit
        // The "add" entry starts pairing a new device; real devices open the bottom dialog
        if (device.key == "add") {
            // The add entry passes a null title, whereas real devices always get at least an empty
            // string.
            name = null
            key = device.key
            // A non-null addIcon overrides the default add drawable.
            icon = painterResource(id = addIcon ?: R.drawable.multipoint_screen_add_n)
            // Keyed on the view model and context, so the cached lambda is rebuilt whenever either
            // changes.
            onClick = remember(dashboardViewModel, context) {
                {
                    dashboardViewModel.multiPointPairStart(context)
                }
            }
        } else {
            // A missing device name becomes an empty string.
            name = device.name ?: ""
            key = device.key
            // The icon is picked from both the device type and whether it is connected.
            icon = Converter.setConnectionDeviceIcon(device.type, device.connected)
            // With no keys, the same lambda is kept across recompositions of this item.
            onClick = remember {
                {
                    showBottomDialog = true
                }
            }
        }
        BuildDeviceListItem(title = name, deviceKey = key, painter = icon, onClick = onClick)
    }
}
