/*
 * Inherits all settings behaviour from DeviceSettingsB301 unchanged, adding only a private log tag
 * named after this class.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.model

import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType

class DeviceSettingsDemo(address : String, deviceType: DeviceType) : DeviceSettingsB301(address, deviceType) {

    private val TAG = DeviceSettingsDemo::class.simpleName.toString()
}
