package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.content.Context

/**
 * Contract for a source of headset devices. Device up and down handlers receive a string key and
 * the device.
 */
interface IDeviceProvider {
    fun getAllDevices(): Collection<DeviceBase>
    fun scan(context: Context)
    fun checkPermission(context: Context): Boolean
    fun start(context: Context)
    fun stop(context: Context)
    fun registerDeviceUpEvent(deviceUpHandler: (String, DeviceBase) -> Unit)
    fun unregisterDeviceUpEvent()
    fun registerDeviceDownEvent(deviceDownHandler: (String, DeviceBase) -> Unit)
    fun unregisterDeviceDownEvent()
}
