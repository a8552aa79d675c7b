/*
 * Holds shared state for a headset keyed by Bluetooth address; subclasses supply settings and
 * sppConnState, and connection changes drive settings.audioEffect.
 */
package com.teltario.armourycrate.headsetlib.helper

import android.bluetooth.BluetoothDevice

abstract class Headset(
    val address: String,
    var name: String,
    val product: String,
    var device: BluetoothDevice? = null,
) {
    open var playingState: Boolean = false
    open var connectState: Int = 10
        set(value) { // 12: Connected 10: Disconnected

            // Repeated values are ignored, so audioEffect changes only on a real transition, and
            // any value other than 12 turns it off.
            if (field == value) {
                return
            }

            if (value != 12) {
                settings.audioEffect = false
            } else {
                settings.audioEffect = true
            }
            field = value
        }

    var checked: Boolean = false
    var flag: Boolean = false

    fun mSetState(s: Int) {
        connectState = s
    }

    override fun toString(): String {
        return name
    }

    fun getBluetoothDevice(): BluetoothDevice? {
        // Resolves a fresh bonded device by address rather than returning the device property.
        return BluetoothHelper.getDeviceByAddress(address)
    }

    abstract var settings: HeadsetSettings
    abstract var sppConnState: Int?
}
