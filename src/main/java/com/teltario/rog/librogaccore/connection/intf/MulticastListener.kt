/*
 * Discovery callbacks for a LAN server by IP and port, a BLE device by GATT address, a Bluetooth
 * device, or a timeout.
 */
package com.teltario.rog.librogaccore.connection.intf

import android.bluetooth.BluetoothDevice

interface MulticastListener {
    fun onServerFound(ip: String, port: Int)
    fun onBLEDeviceFound(gattAddress: String)
    fun onBTDeviceFound(bluetoothDevice: BluetoothDevice)
    fun onTimeout()
}
