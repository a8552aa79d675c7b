/*
 * Finds bonded Bluetooth headsets of two families and answers per-device questions about them.
 * getDevices merges two searches: a name-prefix match among audio-class bonded devices, and a
 * service-UUID plus exact-name match from an SDK helper. Every address-based method (connection
 * check, unpairing, battery, lookup) rescans through getDevices on each call instead of caching.
 * Hidden BluetoothDevice methods are called by name through reflection.
 */
package com.teltario.armourycrate.headsetlib.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.ParcelUuid
import android.util.Log
import kotlin.math.max

object BluetoothHelper {

    private lateinit var context: Context

    fun setContext(context: Context) {
        BluetoothHelper.context = context
    }

    /**
     * Results from the prefix search come first, then the UUID search, and the list is rebuilt on
     * every call.
     */
    fun getDevices(): List<BluetoothDevice> {
        val allBluetoothDevices: MutableList<BluetoothDevice> = mutableListOf()
        val rogStrixGoDevices: List<BluetoothDevice> = getRogStrixGoDevices()
        val strixTwsDevices: List<BluetoothDevice> = getStrixTwsDevices()
        allBluetoothDevices.addAll(rogStrixGoDevices)
        allBluetoothDevices.addAll(strixTwsDevices)
        return allBluetoothDevices
    }

    fun getRogStrixGoDevices(): List<BluetoothDevice> {
        val listDevicesFound = ArrayList<BluetoothDevice>()
        try {
            val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val pairedDevices: Set<BluetoothDevice> = mBluetoothAdapter.getBondedDevices()
            for (device: BluetoothDevice in pairedDevices) {
                // Only these seven audio device classes qualify, and a device of any other class
                // is skipped even if its name matches.
                var isScoDeviceType =
                    (device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) ||
                            (device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) ||
                            (device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) ||
                            (device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) ||
                            (device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER) ||
                            (device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO) ||
                            (device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO)
                if ((isScoDeviceType) && (device.bondState == BluetoothDevice.BOND_BONDED)) {
                    val deviceBTName = device.name
                    val prefix = "ROG Strix Go"
                    // Matching is a case-sensitive prefix test, so a name with any suffix after
                    // the prefix still qualifies.
                    if (deviceBTName.startsWith(prefix)) {
                        listDevicesFound.add(device)
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("mException", "getRogStrixGoDevices")
        }
        return listDevicesFound
    }

    fun getStrixTwsDevices(): List<BluetoothDevice> {
        // This is the same-named helper from the SDK package, not this object, so the call does
        // not recurse.
        val devices = com.realsil.sdk.core.bluetooth.utils.BluetoothHelper.getBondedBluetoothDevices()
        val listDevicesFound = ArrayList<BluetoothDevice>()
        for (device in devices) {

            val deviceUuids = device.getUuids()
            // Devices with no cached UUIDs cannot be checked and are skipped.
            if (deviceUuids == null) {
                continue
            }
            Log.d("tag", "device " + device.getAddress() + "  " + device.getUuids().size)
            // A device must both advertise the UUID from BeeProHelper and carry one of three exact
            // names; the names differ, so at most one check adds a given device.
            if (deviceUuids.contains(ParcelUuid(BeeProHelper.getUuid()))) {
                if (device.name == "ROG STRIX TWS") {
                    listDevicesFound.add(device)
                }
                if (device.name == "ROG CETRA TRUE WIRELESS") {
                    listDevicesFound.add(device)
                }
                if (device.name == "ROG CETRA WIRELESS") {
                    listDevicesFound.add(device)
                }
                Log.d("tag", "adddevice " + listDevicesFound)
            }

        }
        return listDevicesFound
    }


    // 12: connected, 10: disconnected
    fun isDeviceConnected(device: BluetoothDevice): Int {
        // The hidden isConnected method is looked up by name, and any reflection failure
        // propagates to the caller because nothing here catches it.
        val connState =
            device.javaClass.getMethod("isConnected").invoke(device) as Boolean
        return if (connState) 12 else 10
    }

    fun isAnyDeviceConnected(): Boolean {
        val devices = getDevices()
        var isAnyDeviceConnected = false
        // The loop does not stop at the first hit; the result is true if at least one found device
        // reports 12.
        for (device in devices) {
            if (12 == isDeviceConnected(device)) {
                isAnyDeviceConnected = true
            }
        }
        return isAnyDeviceConnected
    }

    fun removeDevice(address: String): Boolean {
        val devices = getDevices()
        try {
            for (device in devices) {
                // Only the first device whose address string is exactly equal is unpaired.
                if (device.address == address) {
                    device::class.java.getMethod("removeBond").invoke(device)
                    // True means removeBond was invoked, whatever value it returned; no match or
                    // an exception gives false.
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            Log.d("mException", "removeDevices")
        }
        return false
    }

    fun getBatteryLevel(device: BluetoothDevice): Int {
        try {
            val batteryLevelMethod = device::class.java.getMethod("getBatteryLevel")
            return batteryLevelMethod.invoke(device) as Int
        } catch (e: Exception) {
            // Any failure, such as the method being absent, is reported as level 0.
            return 0
        }
    }

    fun getBatteryLevel(address: String): Int {
        val device = getDeviceByAddress(address)
        var batteryLevel = 0
        if (device != null) {
            batteryLevel = getBatteryLevel(device)
            // Negative levels are clamped, so a reported -1 becomes 0; an unknown address also
            // gives 0.
            batteryLevel = max(batteryLevel, 0)
        }

        return batteryLevel
    }

    fun getDeviceByAddress(address: String): BluetoothDevice? {
        // Each lookup rescans bonded devices and returns the first exact address match, or null.
        val devices = getDevices()
        for (device in devices) {
            if (device.address == address) {
                return device
            }
        }
        return null;
    }

}
