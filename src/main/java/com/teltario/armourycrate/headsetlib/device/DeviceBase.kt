package com.teltario.armourycrate.headsetlib.device

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings

/**
 *
 *  Any devices on Peripheral Screen extends the DeviceBase.
 *  @property address Bluetooth address of the device
 *  @property name Bluetooth name of the device.
 *  @property model [DeviceModel] of the device.
 *  @property connectState The connection state of the device.
 */
abstract class DeviceBase(
    val address: String,
    var name: String,
    val model: DeviceModel,
) {
    /**
     * Defaults to false; nothing in this class reads or writes it.
     */
    var flag = false

    /**
     * The display text is just the current name, which is mutable.
     */
    override fun toString(): String {
        return name
    }

    abstract var controlTunnelState: ControlTunnelState

    /** the connected state */
    abstract var connectState: Int

    abstract var settings: DeviceSettings
}
