/*
 * Base class for USB devices that passes the shared descriptive fields to DeviceBase and adds a
 * report ID and the UsbDevice. The USB provider casts tracked devices to this class to compare
 * UsbDevice handles.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.hardware.usb.UsbDevice

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.qualcomm.qti.gaiaclient.core.FormatType

abstract class DeviceUsbBase(
    address: String,
    name: String,
    deviceModel: DeviceModel,
    deviceType: DeviceType,
    formatType: FormatType,
    packageName: String,
    activityName: String,
    otaModelName: String,
    otaBinExtension: String,
    val reportID: Int,
    var device: UsbDevice? = null
) : DeviceBase(
    address,
    name,
    deviceModel,
    deviceType,
    formatType,
    packageName,
    activityName,
    otaModelName,
    otaBinExtension
)
