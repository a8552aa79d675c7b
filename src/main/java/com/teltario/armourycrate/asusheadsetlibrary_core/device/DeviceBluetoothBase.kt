package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.bluetooth.BluetoothDevice

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.qualcomm.qti.gaiaclient.core.FormatType

/**
 * Bluetooth device class.
 *
 * @param address Bluetooth address
 * @param name Bluetooth name
 * @property deviceModel Device model for mapping features
 * @property deviceType Device type for Controller layer specialization
 * @property formatType GAIA Over L2cap or Over Spp
 * @property device BluetoothDevice
 */
abstract class DeviceBluetoothBase(
    address: String,
    name: String,
    deviceModel: DeviceModel,
    deviceType: DeviceType,
    formatType: FormatType,
    packageName: String,
    activityName: String,
    otaModelName: String,
    otaBinExtension: String,
    var device: BluetoothDevice? = null
) : DeviceBase(address, name, deviceModel, deviceType, formatType, packageName, activityName, otaModelName, otaBinExtension)
