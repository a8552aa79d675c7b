/*
 * DeviceSettingsDemo reuses the B301 settings unchanged and passes the address and device type
 * straight through.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.model

import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType

class DeviceSettingsDemo(
    address: String,
    deviceType: DeviceType,
): DeviceSettingsB301(address, deviceType) {
    private val TAG = DeviceSettingsDemo::class.simpleName.toString()
}
