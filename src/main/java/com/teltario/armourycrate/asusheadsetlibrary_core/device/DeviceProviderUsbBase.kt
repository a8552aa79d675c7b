/*
 * Tracks attached USB devices that match one vendor and product ID pair and reports each one as it
 * appears or goes away. start registers a receiver for attach and detach broadcasts, and each
 * broadcast runs scan. Scan filters the UsbManager device list and compares it with the inherited
 * devices map under a lock. It requests USB permission for each new device, then fires down events
 * before up events. checkPermission always returns true, so scan always proceeds.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger

/**
 * generateDevice receives the address built by getAddress, the product name or defaultDeviceName,
 * and the UsbDevice.
 */
open class DeviceProviderUsbBase(
    private val vid: Int,
    private val pid: Int,
    private val defaultDeviceName: String,
    val generateDevice: (context: Context, address: String, name: String, UsbDevice) -> DeviceBase
) : DeviceProviderBase() {


    private val TAG = DeviceProviderUsbBase::class.simpleName.toString()
    private var isReceiverRegistered = false
    private val usbReceiver = object : BroadcastReceiver() {
        private var isReceiving = false
        override fun onReceive(context: Context?, intent: Intent) {
            Logger.log(true, TAG, intent.action.toString())
            // A delivery that arrives while this receiver's own scan is running is ignored instead
            // of starting a nested scan.
            if (!isReceiving) {
                isReceiving = true
                context?.let { scan(it) }
                isReceiving = false
            }
        }
    }

    override fun start(context: Context) {
        context.registerReceiver(usbReceiver, IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        context.registerReceiver(usbReceiver, IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED))

        isReceiverRegistered = true
    }

    override fun stop(context: Context) {
        Logger.log(true, TAG, "")
        if (isReceiverRegistered) {
            // unregisterReceiver throws if the receiver is not registered, and that exception is
            // swallowed here.
            try {
                context.unregisterReceiver(usbReceiver)
            } catch (e: Exception) {
            }
        }
    }

    override fun checkPermission(context: Context) = true

    override fun scan(context: Context) {
        val downDevices = mutableListOf<DeviceBase>()
        val upDevices = mutableListOf<DeviceBase>()
        if (checkPermission(context)) {
            synchronized(this) {
                val usbDevices = mutableListOf<UsbDevice?>()
                try {
                    val manager =
                        context.getSystemService(Context.USB_SERVICE) as UsbManager
                    for (device in manager.deviceList.values) {
                        try {
                            // Only exact vendor and product matches are kept, so every tracked
                            // device gets the same address from getAddress.
                            if (device.vendorId == vid && device.productId == pid) {
                                usbDevices.add(device)
                            }
                        } catch (e: Exception) {
                        }
                    }
                } catch (e: Exception) {
                }
                try {

                    // diffUp holds matching devices not yet tracked, and diffDown holds tracked
                    // devices not seen now; every tracked value must be a DeviceUsbBase.
                    val diffUp = usbDevices.toSet().minus(
                        devices.values.map {
                            it as DeviceUsbBase
                            it.device
                        }.toSet()
                    )
                    val diffDown = devices.values.map {
                        it as DeviceUsbBase
                        it.device
                    }.toSet().minus(usbDevices.toSet())
                    for (device in diffDown) {
                        device ?: continue
                        devices.remove(getAddress(device))?.let {
                            it.audioTunnelStatus.value =
                                AudioTunnelStatus.DISCONNECTED
                            downDevices.add(it)
                        }
                    }

                    for (device in diffUp) {
                        device ?: continue
                        val newDevice =
                            generateDevice.invoke(
                                context,
                                getAddress(device),
                                device.productName ?: defaultDeviceName,
                                device
                            )
                        devices[getAddress(device)] = newDevice
                        upDevices.add(newDevice)

                        // Permission is requested right after each new device is added, using a
                        // broadcast PendingIntent with request code 0; usbReceiver listens only
                        // for attach and detach, so it does not react to the reply.
                        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                        usbManager.requestPermission(
                            device,
                            PendingIntent.getBroadcast(
                                context,
                                0,
                                Intent("com.android.example.USB_PERMISSION"),
                                PendingIntent.FLAG_IMMUTABLE
                            )
                        )
                    }
                } catch (e: Exception) {
                    Logger.logE(true, TAG, e.toString())
                }
            }

            for (downDevice in downDevices) {
                deviceDownEvent?.invoke(downDevice.address, downDevice)

            }

            for (upDevice in upDevices) {
                deviceUpEvent?.invoke(upDevice.address, upDevice)
            }
        }
    }


    /**
     * Joins the decimal IDs with no separator; for example, vendorId 2821 and productId 6 give
     * "28216".
     */
    private fun getAddress(device: UsbDevice): String {
        return device.vendorId.toString() + device.productId.toString()
    }
}
