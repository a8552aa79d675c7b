/*
 * Gives the shared provider base the O701 Bluetooth names from Config, plus a factory that builds
 * a DeviceO701 headset from a context, address, name and Bluetooth device. Each new device starts
 * CONNECTED and names O701Activity, in the calling app's package, as its untether screen.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.provider

import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceProviderBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceO701
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701.O701Activity

class DeviceProviderO701 private constructor(): DeviceProviderBase(
    Config.O701.bluetoothNames,
{ context, address, name, device ->
    DeviceO701(
        address = address,
        name = name,
        type = DeviceType.HEADSET,
        audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
        untetherActivityPackageName = context.packageName,
        untetherActivityName = O701Activity::class.java.name,
        bluetoothDevice = device
    )
}) {
    private val TAG = DeviceProviderO701::class.java.simpleName

    companion object {
        /**
         * The private constructor and this synchronized lazy instance ensure that only one O701
         * provider exists, created on first access.
         */
        val instance: DeviceProviderO701 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DeviceProviderO701() }
    }
}
