/*
 * Abstract base for USB devices, holding an optional UsbDevice handle and a reportID that
 * subclasses may override from 0.
 */
package com.teltario.armourycrate.headsetlib.device

import android.hardware.usb.UsbDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel

@Suppress("SameParameterValue")
abstract class UsbBase(
    address: String,
    name: String,
    model: DeviceModel,
    var device: UsbDevice? = null
) : DeviceBase(address, name, model) {

    open val reportID = 0
}
