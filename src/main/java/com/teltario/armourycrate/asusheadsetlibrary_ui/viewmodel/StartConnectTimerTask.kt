/*
 * The finishing phase of the connect flow raises progress by one on each tick until it reaches
 * 100. It then cancels the timer and, on the UI thread, pops the loading screen. It opens
 * HotkeyGuideScreen unless the guide was already shown, and marks the model connected.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel

import android.app.Activity
import androidx.navigation.NavHostController
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

internal class StartConnectTimerTask(
    private val model: DashboardViewModel,
    private val timer: Ref.ObjectRef<Timer>,
    private val activity: Activity,
    private val controller: NavHostController
) : TimerTask() {

    override fun run() {
        if (model.loadingScreenOption.progress.value >= 100) {
            timer.element.cancel()
            // Navigation has to run on the main thread, but TimerTask runs on the timer's
            // background thread.
            activity.runOnUiThread {
                controller.popBackStack()
                // A null device or null settings counts as not shown, so the guide opens.
                if (model.currentDevice?.settings?.isHotkeyGuideShowed != true) {
                    controller.navigate("HotkeyGuideScreen")
                }
                model.connected = true
                model.currentDevice?.settings?.isEarbudsDisconnected = false
            }
        } else {
            model.loadingScreenOption.progress.value++
        }
    }
}
