/*
 * Tracks legacy headsets and dongles by re-scanning the peripheral layer whenever a Bluetooth or
 * USB broadcast arrives, then diffing the result against a map keyed by address. start launches
 * the headset service and registers both receivers, and stop unregisters them. Each scan wraps
 * newly seen devices in DeviceLegacy and drops vanished ones. It then reports removals before
 * additions through the single up and down handlers the caller registered. The map is the state
 * shared between scan and getAllDevices.
 */
package com.teltario.armourycrate.headsetlib.ui.peripheral

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager

import androidx.compose.runtime.mutableStateOf

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.IDeviceProvider
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.BluetoothAudioHelper
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.ui.device.rgo.activity.DevicesActivity
import com.qualcomm.qti.gaiaclient.core.FormatType

class DeviceProviderLegacy: IDeviceProvider {
    private val TAG = DeviceProviderLegacy::class.simpleName.toString()
    /**
     * Devices currently reported as up, keyed by address; only scan writes it, inside its
     * synchronized block.
     */
    private var devices: MutableMap<String, DeviceBase> = mutableMapOf()
    /**
     * Set by start so that stop only tries to unregister after a registration has happened.
     */
    private var isReceiverRegistered = false
    /**
     * Only one handler of each kind is held: registering again replaces the previous one, and
     * while it is null the events are dropped.
     */
    private var deviceUpEvent : ((String, DeviceBase) -> Unit)? = null
    private var deviceDownEvent : ((String, DeviceBase) -> Unit)? = null

    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        private var isReceiving = false
        override fun onReceive(context: Context?, intent: Intent) {
            Logger.log(true, TAG, intent.action.toString())
            // Drops a broadcast that arrives while this receiver's own scan is still running. The
            // flag is cleared when scan returns, so broadcasts arriving one after another each
            // trigger a full scan. A null context skips the scan.
            if (!isReceiving) {
                isReceiving = true
                context?.let { scan(it) }
                isReceiving = false
            }
        }
    }

    /**
     * Same guard as the Bluetooth receiver, with its own flag, for USB attach and detach.
     */
    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        private var isReceiving = false
        override fun onReceive(context: Context?, intent: Intent) {
            Logger.log(true, TAG, intent.action.toString())
            if (!isReceiving) {
                isReceiving = true
                context?.let { scan(it) }
                isReceiving = false
            }
        }
    }

    companion object {
        /**
         * Set from outside; while it is null, backToDeviceListActivity does nothing.
         */
        var deviceListActivity : Class<*>? = null

        fun backToDeviceListActivity(context: Context) {
            deviceListActivity?.let { activity ->
                val intent = Intent(context, activity)
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity and closes
                // those above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context.startActivity(intent)
            }
        }
    }


    override fun start(context: Context) {
        Logger.log(true, TAG, "")
        AsusHeadsetService.actionOnService(
            context,
            AsusHeadsetService.Companion.Actions.START
        )

        // Any of these state changes leads to a full rescan rather than handling only the device
        // named in the intent.
        context.registerReceiver(bluetoothReceiver, IntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED"))
        context.registerReceiver(bluetoothReceiver, IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"))
        context.registerReceiver(bluetoothReceiver, IntentFilter("android.bluetooth.device.action.ACL_CONNECTED"))
        context.registerReceiver(bluetoothReceiver, IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED"))
        context.registerReceiver(bluetoothReceiver, IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"))
        context.registerReceiver(usbReceiver, IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        context.registerReceiver(usbReceiver, IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED))

        isReceiverRegistered = true
    }

    /**
     * A single unregisterReceiver call per receiver removes it for every filter it was registered
     * with. Exceptions, such as for a receiver not registered on this context, are ignored.
     */
    override fun stop(context: Context) {
        Logger.log(true, TAG, "")

        if (isReceiverRegistered) {
            try {
                context.unregisterReceiver(bluetoothReceiver)
            } catch (ex: Exception) {

            }

            try {
                context.unregisterReceiver(usbReceiver)
            } catch (ex: Exception) {

            }
        }
    }

    override fun registerDeviceUpEvent(deviceUpHandler: (address: String, device: DeviceBase) -> Unit) {
        deviceUpEvent = deviceUpHandler
    }

    override fun registerDeviceDownEvent(deviceDownHandler: (address: String, device: DeviceBase) -> Unit) {
        deviceDownEvent = deviceDownHandler
    }

    override fun unregisterDeviceUpEvent() {
        deviceUpEvent = null
    }

    override fun unregisterDeviceDownEvent() {
        deviceDownEvent = null
    }

    /**
     * Works in two phases. Under the lock it snapshots connected devices and diffs them against
     * the map. Outside the lock it fires down events before up events, so handlers run without
     * holding this provider's monitor. When checkPermission is false, nothing happens and no
     * events fire.
     */
    override fun scan(context: Context) {
        var deviceUps : MutableList<DeviceBase> = mutableListOf()
        var deviceDowns : MutableList<DeviceBase> = mutableListOf()
        if (checkPermission(context)) {
            synchronized(this) {
                // Typed with the peripheral layer's own DeviceBase, not the core one stored in the
                // map.
                val cachedDevices = mutableListOf<com.teltario.armourycrate.headsetlib.device.DeviceBase>()
                // If listing fails, the exception is swallowed and cachedDevices may be empty or
                // partial, so known devices missing from it are reported as removed below.
                try {
                    PeripheralContent.listDevices(context)
                    PeripheralContent.getDevices()
                        .filter {
                            // Keeps only entries whose connectState equals 12 and excludes the RDC
                            // model.
                            it.connectState == 12
                                && it.model != DeviceModel.RDC
                        }
                        .forEach {
                            cachedDevices.add(it)
                        }
                } catch (ex: Exception) {

                }

                try {
                    val newDevices =
                        mutableListOf<com.teltario.armourycrate.headsetlib.device.DeviceBase>()
                    val removedDevices = mutableListOf<String>()
                    // Example: cached devices A and B, with the map holding B and C, give
                    // newDevices [A] and removedDevices [C]. B is left untouched and keeps its
                    // existing DeviceLegacy instance and state.
                    cachedDevices.forEach {
                        if (!devices.containsKey(it.address)) {
                            newDevices.add(it)
                        }
                    }
                    // Keys are collected first and removed afterwards, so the map is not modified
                    // while its key set is being iterated.
                    devices.keys.forEach { key ->
                        if (cachedDevices.find { it.address == key } == null) {
                            removedDevices.add(key)
                        }
                    }
                    removedDevices.forEach {
                        val device = devices.remove(it)
                        device?.let {
                            // The removed wrapper's audio status is set before the down event, so
                            // anyone still holding that instance sees DISCONNECTED.
                            it.audioTunnelStatus.value = AudioTunnelStatus.DISCONNECTED
                            deviceDowns.add(device)
                        }
                    }
                    newDevices.forEach {
                        var deviceType = DeviceType.HEADSET
                        var activityName: String = ""
                        var formatType = FormatType.V1_BLUETOOTH
                        // Models outside these five keep the defaults: HEADSET, an empty activity
                        // name and V1_BLUETOOTH.
                        when (it.model) {
                            DeviceModel.RGO -> {
                                deviceType = DeviceType.HEADSET
                                activityName = DevicesActivity::class.java.name
                                formatType = FormatType.V1_BLUETOOTH
                            }

                            DeviceModel.R55 -> {
                                deviceType = DeviceType.HEADSET
                                activityName =
                                    com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity::class.java.name
                                formatType = FormatType.V1_BLUETOOTH
                            }

                            DeviceModel.R55_WHITE -> {
                                deviceType = DeviceType.HEADSET
                                activityName =
                                    com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity::class.java.name
                                formatType = FormatType.V1_BLUETOOTH
                            }

                            DeviceModel.R55ES -> {
                                deviceType = DeviceType.HEADSET
                                activityName =
                                    com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity::class.java.name
                                formatType = FormatType.V1_BLUETOOTH
                            }

                            DeviceModel.R55ES_DONGLE -> {
                                deviceType = DeviceType.DONGLE
                                activityName =
                                    com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity::class.java.name
                                formatType = FormatType.V1_USB
                            }

                            else -> {}
                        }

                        // New wrappers start with audio CONNECTED, while the control tunnel keeps
                        // its DISCONNECTED default.
                        val device = DeviceLegacy(
                            it.address,
                            it.name,
                            it.model,
                            deviceType,
                            formatType,
                            context.packageName,
                            activityName,
                            audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
                        )
                        devices[it.address] = device
                        deviceUps.add(device)
                    }
                } catch (ex : Exception) {
                    // An exception here leaves the map with the removals and additions applied
                    // before it, and only the events collected for those are fired.
                    Logger.logE(true, TAG, ex.toString())
                }
            }

            deviceDowns.forEach {
                deviceDownEvent?.invoke(it.address, it)
            }
            deviceUps.forEach {
                deviceUpEvent?.invoke(it.address, it)
            }

        }
    }

    /**
     * Returns the map's live values view rather than a copy, so it reflects later scans.
     */
    override fun getAllDevices(): Collection<DeviceBase> {
        return devices.values
    }

    override fun checkPermission(context: Context): Boolean {
        return BluetoothAudioHelper.checkPermission(context)
    }
}
