/*
 * Configures the shared USB provider base for the O701 dongle. It passes the dongle's vendor and
 * product IDs, a fixed display name and a factory that turns each address, name and USB device
 * handed to it into a DeviceO701Dongle.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.provider

import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceProviderUsbBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceO701Dongle

/**
 * The factory uses the name argument the base passes in, not the fixed string above. It marks each
 * new device CONNECTED with type DONGLE, and sets its welcome activity from the context's package
 * name and this provider's activityName.
 */
class DeviceProviderO701Dongle(val activityName: String) : DeviceProviderUsbBase(
    vendorId = Config.O701Dongle.VID,
    productId = Config.O701Dongle.PID,
    name = "O701 Dongle",
    deviceCreator = { context, address, name, device ->
        DeviceO701Dongle(
            address = address,
            name = name,
            audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            welcomeActivityPackage = context.packageName,
            welcomeActivityName = activityName,
            type = DeviceType.DONGLE,
            usbDevice = device
        )
    }
) {
    private val TAG = DeviceProviderO701Dongle::class.simpleName.toString()
}
