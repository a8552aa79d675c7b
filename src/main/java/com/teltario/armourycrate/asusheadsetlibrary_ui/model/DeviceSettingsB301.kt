/*
 * DeviceSettingsB301 is an open settings type that adds nothing to the base's address and device
 * type, so DeviceSettingsDemo can extend it.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.model

import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType

open class DeviceSettingsB301(
    address: String,
    deviceType: DeviceType,
): DeviceSettingsBase(address, deviceType) {
    private val TAG = DeviceSettingsB301::class.simpleName.toString()
}
