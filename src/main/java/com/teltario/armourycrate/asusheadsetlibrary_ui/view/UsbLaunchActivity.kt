/*
 * Handles a launch that may come from a USB device attach: it shows a layout, starts
 * AsusHeadsetService on each resume and then closes itself right away. Whether the task is also
 * sent to the background depends on whether DeviceListActivity is currently running.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view

import android.hardware.usb.UsbDevice
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService

class UsbLaunchActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_usb_launch)
    }

    override fun onResume() {
        super.onResume()
        // The attached device is read but not used further
        if (intent.action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getParcelableExtra("device", UsbDevice::class.java)
            } else {
                intent?.getParcelableExtra<UsbDevice>("device")
            }
        }

        // The START action is sent on every resume, whether or not the intent was a USB attach.
        AsusHeadsetService.actionOnService(this, AsusHeadsetService.Companion.Actions.START)

        // isRunning is true between DeviceListActivity's onResume and onDestroy; when it is false,
        // the task is sent back so no screen surfaces.
        if (!DeviceListActivity.isRunning) {
            moveTaskToBack(true)
        }

        // As task root, finishing also removes the task from recents; otherwise only this activity
        // finishes and the task stays.
        if (isTaskRoot) {
            finishAndRemoveTask()
        } else {
            finish()
        }
    }
}
