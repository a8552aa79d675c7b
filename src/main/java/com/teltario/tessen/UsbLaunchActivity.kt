/*
 * Runs briefly when the controller is attached. It starts the device service, opens DeviceActivity
 * only if findUSB sees a controller, and finishes in every case so it does not stay on the back
 * stack.
 */
package com.teltario.tessen

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.AsusDeviceService
import cc.lanlatra.librogtessen.asusController.AsusUsbDevice

/**
 * Opened by the system when the controller is plugged in: starts the device service, which
 * opens the controller and answers the device list, then shows the controller screen.
 */
class UsbLaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usb_launch)
        // Started before DeviceActivity is launched, so the service has already been asked to open
        // the controller when that screen's own asusDeviceInit check runs.
        startService(Intent(this, AsusDeviceService::class.java).setAction("START"))
        if (AsusDeviceManager.findUSB(this) != AsusUsbDevice.ASUS_DEVICE.NO_DEVICE)
            startActivity(Intent(this, DeviceActivity::class.java))
        finish()
    }
}
