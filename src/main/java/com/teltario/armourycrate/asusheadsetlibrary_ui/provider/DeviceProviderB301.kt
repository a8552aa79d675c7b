/*
 * Gives the shared provider base the B301 Bluetooth names from Config, plus a factory that builds
 * a DeviceB301 headset from a context, address, name and Bluetooth device. Each new device starts
 * CONNECTED and names B301Activity, in the calling app's package, as its untether screen.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.provider

import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceProviderBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceB301
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.B301Activity

class DeviceProviderB301 private constructor(): DeviceProviderBase(
    Config.B301.bluetoothNames,
{ context, address, name, device ->
    DeviceB301(
        address = address,
        name = name,
        type = DeviceType.HEADSET,
        audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
        untetherActivityPackageName = context.packageName,
        untetherActivityName = B301Activity::class.java.name,
        bluetoothDevice = device
    )
}) {
    private val TAG = DeviceProviderB301::class.java.simpleName

    companion object {
        /**
         * The private constructor and this synchronized lazy instance ensure that only one B301
         * provider exists, created on first access.
         */
        val instance: DeviceProviderB301 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DeviceProviderB301() }
    }
}
