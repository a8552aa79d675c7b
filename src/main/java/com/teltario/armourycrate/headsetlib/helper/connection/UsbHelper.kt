/*
 * Handles USB headsets for the service. It matches attached devices by vendor and product id
 * against the system device list, collects the UsbDevice held by each UsbBase item in
 * PeripheralContent, and asks UsbManager for access through a broadcast PendingIntent whose action
 * usbPermissionReceiver listens for. refreshDeviceState finds a device's PeripheralContent entry,
 * opens UsbCommunicator on it and records the outcome as the item's controlTunnelState.
 */
package com.teltario.armourycrate.headsetlib.helper.connection

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import com.teltario.armourycrate.headsetlib.device.UsbBase
import com.teltario.armourycrate.headsetlib.helper.hid.UsbCommunicator
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.GTB
import com.teltario.armourycrate.headsetlib.utils.Logger

object UsbHelper {
    const val TAG = "UsbHelper"
    /**
     * This action is shared by the PendingIntent built in requestPermission and the match in
     * usbPermissionReceiver, so both must keep the same string.
     */
    const val ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"

    const val LOG_METHODS = true

    /**
     * Reacts only to ACTION_USB_PERMISSION; any other action falls into the empty else branch. The
     * device extra is read under a lock on the receiver object itself.
     */
    val usbPermissionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        val LOG_METHODS = true

        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action

            when (action) {
                ACTION_USB_PERMISSION -> {
                    synchronized(this) {
                        val usbDevice: UsbDevice? =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                intent?.getParcelableExtra(
                                    UsbManager.EXTRA_DEVICE,
                                    UsbDevice::class.java
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                intent?.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                            }
                    }
                }
                else -> {
                }
            }
        }

    }

    // Returns 12 when a device with the same vendor and product id is attached, otherwise 10
    fun isUsbDeviceConnected(device: UsbDevice, context: Context): Int {
        val usbDevices =
            (context.getSystemService(Context.USB_SERVICE) as UsbManager).deviceList.values
        var result = 10
        // The loop does not stop at the first hit, so any number of matches still gives 12, and an
        // empty device list leaves 10.
        for (usb in usbDevices) {
            if (device.vendorId == usb.vendorId && device.productId == usb.productId) {
                result = 12
            }
        }
        return result
    }

    /**
     * Keeps PeripheralContent.ITEMS order and skips items that are not UsbBase or whose device is
     * still null; returns an empty list if none qualify.
     */
    fun getUsbDevices(): List<UsbDevice> {
        val usbDevices = mutableListOf<UsbDevice>()
        val devices = PeripheralContent.ITEMS
        for (device in devices) {
            if (device is UsbBase) {
                val usbDevice = device.device
                if (usbDevice != null) {
                    usbDevices.add(usbDevice)
                }
            }
        }
        return usbDevices
    }

    fun getDevicesR55ES(context: Context): List<UsbDevice> {
        val devices = mutableListOf<UsbDevice>()
        val deviceList =
            (context.getSystemService(Context.USB_SERVICE) as UsbManager).deviceList.values
        // ASUS vendor id and R55ES product id
        for (device in deviceList) {
            // Every attached device matching both GTB.UsbR55ES ids is added, so two identical
            // units yield two entries.
            if (device.vendorId == GTB.UsbR55ES.vid && device.productId == GTB.UsbR55ES.pid) {
                devices.add(device)
            }
        }
        return devices
    }

    /**
     * Requests permission for each UsbBase item that holds a device; requestPermission drops the
     * request when no service context exists.
     */
    fun checkUsbDevices() {
        val deviceList = PeripheralContent.ITEMS
        for (device in deviceList) {
            if (device is UsbBase) {
                val usbDevice = device.device
                if (usbDevice != null) {
                    requestPermission(usbDevice)
                }
            }
        }
    }

    fun refreshDeviceState(device: UsbDevice) {
        // The key is the two decimal ids joined with no separator. For example, vendor 1234 and
        // product 56 give "123456". No entry, or a non-UsbBase entry, means nothing is done.
        val address = device.vendorId.toString() + "" + device.productId
        val deviceBase = PeripheralContent.ITEM_MAP[address]
        if (deviceBase is UsbBase) {
            // initialize runs before start with the item's reportID, and start's boolean decides
            // between CONNECTED and FAILED.
            UsbCommunicator.initialize(device, deviceBase.reportID)
            val result = UsbCommunicator.start()
            if (result) {
                deviceBase.controlTunnelState = ControlTunnelState.CONNECTED
            } else {
                deviceBase.controlTunnelState = ControlTunnelState.FAILED
            }
        }
    }

    fun requestPermission(device: UsbDevice) {
        val service = AsusHeadsetService.getActiveService()
        val context = service?.baseContext
        if (context == null) {
            Logger.logE(
                LOG_METHODS, TAG, "requestPermission", "no context"
            )
        } else {
            Logger.log(
                LOG_METHODS, TAG, "requestPermission", "context=$context"
            )
            var permissionIntent: PendingIntent? = null
            // From Android 12 a PendingIntent must state its mutability. It is mutable so
            // UsbManager can add the device and grant extras, and the intent is limited to this
            // package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val intent = Intent(ACTION_USB_PERMISSION)
                intent.setPackage(context.packageName)

                permissionIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_MUTABLE
                )
            } else {
                permissionIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(ACTION_USB_PERMISSION),
                    0
                )
            }
            (context.getSystemService(Context.USB_SERVICE) as UsbManager).requestPermission(
                device, permissionIntent
            )
        }
    }
}
