/*
 * Configures the shared Bluetooth provider base for O701 headsets. It supplies the O701 Bluetooth
 * name list, along with a factory that turns each address, name and device handed to it into a
 * DeviceO701.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.provider

import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceProviderBluetoothBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceO701

/**
 * The factory marks each new device CONNECTED and types it as a HEADSET. It takes the package name
 * from the given context and the activity name from this provider's constructor argument.
 */
class DeviceProviderO701(val activityName: String) : DeviceProviderBluetoothBase(
    targetNames = Config.O701.bluetoothNames,
    generateDevice = { context, address, name, device ->
        DeviceO701(
            address = address,
            name = name,
            audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            packageName = context.packageName,
            activityName = activityName,
            deviceType = DeviceType.HEADSET,
            device = device
        )
    }
) {

    private val TAG = DeviceProviderO701::class.simpleName.toString()

}
