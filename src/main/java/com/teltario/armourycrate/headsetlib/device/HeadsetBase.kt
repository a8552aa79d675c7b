package com.teltario.armourycrate.headsetlib.device

import android.bluetooth.BluetoothDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel

/**
 *
 *  Devices that are a headset (i.e. Audio devices) should extend the HeadsetBase.
 *  @property address Bluetooth address of the device
 *  @property name Bluetooth name of the device.
 *  @property model [DeviceModel] of the device.
 *  @property alias Name alias of the device.
 *  @property device [BluetoothDevice] of the headset.
 *  @property connectState The connection state of the device.
 */
abstract class HeadsetBase(
    address: String, name: String, model: DeviceModel, alias: String,
    device: BluetoothDevice? = null,
) : DeviceBase(address, name, model) {
    var alias: String = alias
    var device: BluetoothDevice? = device

    open var playingState: Boolean = false

    // 10: disconnected, 12: connected
    override var connectState = 10
        set(value) {
            // Repeated values are ignored, so audioEffect is toggled only on a real state change.
            if (field == value) return

            // Any value other than 12, not only 10, turns the audio effect off.
            if (value == 12)
                settings.audioEffect = true // DON'T set the audio effect until the device is connected
            else
                settings.audioEffect =
                    false // when the device disconnected, NO audio effect should be applied

            // Set after the side effect, so settings code reading connectState during the change
            // still sees the old state.
            field = value
        }
}
