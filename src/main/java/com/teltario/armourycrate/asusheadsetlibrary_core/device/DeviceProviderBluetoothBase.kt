/*
 * Tracks bonded Bluetooth devices whose name is in targetNames and reports each one as it appears
 * or goes away. After start has registered one receiver for five connection and adapter
 * broadcasts, each broadcast triggers scan. Scan finds matching devices for which the helper
 * returns 12 and compares them with the inherited devices map under a lock. It then fires down
 * events before up events outside that lock. Callers supply generateDevice to build each new
 * DeviceBase.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.BluetoothAudioHelper

/**
 * generateDevice receives the context, the device address, its name and the BluetoothDevice, and
 * its result is stored under that address.
 */
open class DeviceProviderBluetoothBase(
    private val targetNames: List<String>,
    val generateDevice: (context: Context, address: String, name: String, BluetoothDevice) -> DeviceBase
) : DeviceProviderBase() {
    private val TAG = DeviceProviderBluetoothBase::class.simpleName.toString()
    private val bluetoothReceiver = object : BroadcastReceiver() {
        private var isReceiving = false
        override fun onReceive(context: Context?, intent: Intent) {
            Logger.log(true, TAG, intent.action.toString())
            // isReceiving keeps a delivery that arrives while this receiver's own scan is running
            // from starting a nested scan.
            if (!isReceiving) {
                isReceiving = true
                context?.let { scan(it) }
                isReceiving = false
            }
        }
    }
    private var isReceiverRegistered = false

    override fun start(context: Context) {
        Logger.log(true, TAG, "")
        // One receiver is registered once per action, so any of the five broadcasts leads to the
        // same full rescan; the action itself is only logged.
        context.registerReceiver(
            bluetoothReceiver,
            IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        )
        context.registerReceiver(
            bluetoothReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
        context.registerReceiver(
            bluetoothReceiver,
            IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
        )
        context.registerReceiver(
            bluetoothReceiver,
            IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        )
        context.registerReceiver(
            bluetoothReceiver,
            IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        )
        isReceiverRegistered = true
    }

    override fun stop(context: Context) {
        Logger.log(true, TAG, "")
        if (isReceiverRegistered) context.unregisterReceiver(bluetoothReceiver)
    }

    override fun checkPermission(context: Context) = BluetoothAudioHelper.checkPermission(context)

    @SuppressLint("MissingPermission")
    override fun scan(context: Context) {
        val downDevices = mutableListOf<DeviceBase>()
        val upDevices = mutableListOf<DeviceBase>()
        // Without permission, scan changes nothing and fires no events.
        if (checkPermission(context)) {
            // The lock covers only building the lists and changing devices, so listeners run
            // without holding it.
            synchronized(this) {
                val btDevices = mutableListOf<BluetoothDevice?>()
                try {
                    val bluetoothManager =
                        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                    val pairedDevices = bluetoothManager.adapter.bondedDevices
                    for (device in pairedDevices) {
                        try {
                            // A device is skipped if it has no UUID list, if its name is not an
                            // exact entry in targetNames, or if the helper returns anything but
                            // 12; an exception from one device skips only that device.
                            device.uuids?.let {
                                when (device.name in targetNames) {
                                    true -> {
                                        when (BluetoothAudioHelper.isBtDeviceConnected(
                                            device,
                                            context
                                        )) {
                                            12 -> {
                                                btDevices.add(device)
                                            }

                                            else -> {
                                            }
                                        }
                                    }

                                    else -> {}
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                } catch (e: Exception) {
                }

                try {
                    // diffUp holds devices found now but not tracked, and diffDown holds tracked
                    // ones no longer found. For example, tracked {A, B} and found {B, C} give up
                    // {C} and down {A}. Each tracked value is cast to DeviceBluetoothBase, and a
                    // failed cast is logged and ends the update.
                    val diffUp = btDevices.toSet().minus(devices.values.map {
                        it as DeviceBluetoothBase
                        it.device
                    }.toSet())
                    val diffDown = devices.values.map {
                        it as DeviceBluetoothBase
                        it.device
                    }.toSet().minus(btDevices.toSet())
                    for (device in diffDown) {
                        device ?: continue
                        // The entry is removed by address, and its status becomes DISCONNECTED
                        // before any listener hears of it.
                        devices.remove(device.address)?.let {
                            it.audioTunnelStatus.value =
                                AudioTunnelStatus.DISCONNECTED
                            downDevices.add(it)
                        }
                    }

                    for (device in diffUp) {
                        device ?: continue
                        val newDevice = generateDevice.invoke(context, device.address, device.name, device)
                        devices[device.address] = newDevice
                        upDevices.add(newDevice)
                    }
                } catch (e: Exception) {
                    Logger.logE(true, TAG, e.toString())
                }
            }

            // All down events go out before any up events.
            for (downDevice in downDevices) {
                deviceDownEvent?.invoke(downDevice.address, downDevice)

            }

            for (upDevice in upDevices) {
                deviceUpEvent?.invoke(upDevice.address, upDevice)
            }
        }
    }

}
