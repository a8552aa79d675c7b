/*
 * Answers a device-query broadcast by probing USB for the controller and re-broadcasting the
 * result through AsusDeviceManager. Only intents whose action equals ROG_USB_DEVICE_ACTION are
 * handled, and the probe result plus the USB permission decide whether status 0, status 1 or
 * nothing is sent.
 */
package cc.lanlatra.librogtessen.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.AsusUsbDevice

import com.teltario.rog.libroglogger.RLog

class RogDeviceBroadcastReceiver : BroadcastReceiver() {
    companion object {
        const val ROG_USB_DEVICE_ACTION = "com.teltario.armourycrate.devicequery"
    }
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val action = intent.action
            RLog.v("Received", "RogRX: " + intent.action + ", " + intent.`package` + ", " + intent.getStringExtra("name"))
            if (action.equals(ROG_USB_DEVICE_ACTION)) {
                val deviceName = intent.getStringExtra("name")
                intent.getStringExtra("address")
                // findUSB runs on every matching broadcast, so the reply reflects what is attached
                // when the query arrives.
                val deviceType = AsusDeviceManager.findUSB(context)
                // Status 0 is sent only when nothing is attached and the query's name contains
                // "ROG TESSEN"; a null or differently named query gets no reply here.
                if (deviceType == AsusUsbDevice.ASUS_DEVICE.NO_DEVICE && deviceName != null && deviceName.contains("ROG TESSEN")) {
                    RLog.v("AsusDeviceService", "NO Device")
                    AsusDeviceManager.sendDeviceBroadcast(context, 0)
                } else if ((deviceType == AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE ||
                            deviceType == AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE)
                    && AsusDeviceManager.hasUSBPermission(context)) {
                    // A bootloader-mode device is reported with the explicit name "ROG TESSEN(B)",
                    // while an application-mode device is sent without a name argument.
                    if (deviceType == AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE)
                        AsusDeviceManager.sendDeviceBroadcast(context, 1, "ROG TESSEN(B)")
                    else
                        AsusDeviceManager.sendDeviceBroadcast(context, 1)
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }
}
