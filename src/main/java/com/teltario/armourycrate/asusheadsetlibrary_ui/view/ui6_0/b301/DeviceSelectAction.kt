/*
 * Wraps a device selection as a no-argument callback that passes context and device to the view
 * model's onDeviceSelected; with a null view model, invoking it does nothing.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import android.content.Context

import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DeviceListViewModel

@Suppress("Unused")
internal class DeviceSelectAction(
    val deviceListViewModel: DeviceListViewModel?,
    val context: Context,
    val device: DeviceBase
) : Function0<Unit> {
    override operator fun invoke() {
        deviceListViewModel?.onDeviceSelected(context, device)
    }
}
