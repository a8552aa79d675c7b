/*
 * A periodic timer task that watches an over-the-air update on the view model's current device and
 * ends it on timeout or on a final state. Each ending branch cancels and clears the view model's
 * otaTimer, sets the device's otaHint text, hides the progress view and shows the dialog. The fail
 * and connect-failed branches also call otaStop, while the timeout branch calls otaTimeout. Any
 * other state changes nothing, so the next tick checks again.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel

import android.content.Context
import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import java.util.TimerTask

class OtaProgressTask(
    private val startTime: Long,
    private val model: DashboardViewModel,
    private val context: Context
) : TimerTask() {

    override fun run() {
        // Elapsed time is measured from the startTime passed in, not from this task's first run.
        val elapsed = System.currentTimeMillis() - startTime
        // Give up on the update after ten minutes
        if (elapsed >= Config.OTA_FW_UPGRADE_TIMEOUT) {
            model.otaTimer?.cancel()
            model.otaTimer = null

            // otaTimeout runs before the hint is built, so the appended otaErrCode is whatever
            // that call leaves in place.
            model.currentDevice?.otaTimeout()
            model.currentDevice?.otaHint = 
                context.getString(R.string.single_tip_dialog) +
                        " (${model.currentDevice?.otaErrCode})"
            
            model.otaProgressIsShow = false
            model.otaDialogIsShow = true
        } else if (model.currentDevice?.otaState == OtaState.SUCCESS) {
            model.otaTimer?.cancel()
            model.otaTimer = null
            model.otaProgressIsShow = false
            model.currentDevice?.otaHint = context.getString(R.string.o701_update_successful)
            model.otaDialogIsShow = true
        } else if (model.currentDevice?.otaState == OtaState.FAIL) {
            model.currentDevice?.otaHint = context.getString(R.string.update_failed)
            model.otaTimer?.cancel()
            model.otaTimer = null
            model.currentDevice?.otaStop()
            model.otaProgressIsShow = false
            model.otaDialogIsShow = true
        } else if (model.currentDevice?.otaState == OtaState.CONNECT_FAILED) {
            model.currentDevice?.otaHint = context.getString(R.string.update_failed)
            model.otaTimer?.cancel()
            model.otaTimer = null
            model.currentDevice?.otaStop()
            model.otaProgressIsShow = false
            model.otaDialogIsShow = true
        }
    }
}
