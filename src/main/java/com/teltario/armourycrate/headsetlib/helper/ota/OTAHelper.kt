/*
 * Starts a firmware update by passing the firmware file to a helper chosen by the device model.
 * R55ES goes to the SPP helper with its address and name, and the dongle goes to the USB helper.
 * Starting also launches a one-second timer that counts elapsed seconds. stop halts both helpers
 * whatever the model, then cancels the timer and resets the count.
 */
package com.teltario.armourycrate.headsetlib.helper.ota

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.Config
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.utils.Logger
import java.io.File
import java.util.Timer
import java.util.TimerTask

object OTAHelper {
    const val TAG = "OTAHelper"
    const val LOG_METHODS = true

    var isRunning: Boolean = false
    var timer: Timer? = null
    var onOTAListener: OnOTAListener? = null
    var seconds: Int = 0
    var checkBatteryLevel: Boolean = false

    fun start(activity: Activity, device: DeviceBase, firmware: File) {
        Logger.log(LOG_METHODS, TAG, "start", "IsBeta=${Config.IsTestMode}")
        // Other models start no update, but the timer still starts.
        when (device.model) {
            DeviceModel.R55ES -> R55ESSppFotaHelper.start(
                activity,
                device.address,
                device.name,
                firmware
            )
            DeviceModel.R55ES_DONGLE -> R55ESUsbFotaHelper.start(firmware)
            else -> {}
        }
        startTimer()
    }

    fun stop() {
        Logger.log(LOG_METHODS, TAG, "stop")
        isRunning = false
        R55ESSppFotaHelper.stop()
        R55ESUsbFotaHelper.stop()
        stopTimer()
    }

    /**
     * Only one timer runs at a time. Each tick posts the increment to the main looper, so seconds
     * changes only on the main thread.
     */
    private fun startTimer() {
        if (timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    Handler(Looper.getMainLooper()).post {
                        seconds += 1
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * Resetting timer to null lets the next startTimer create a fresh one, and seconds starts
     * again from zero.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer = null
        seconds = 0
    }

}
