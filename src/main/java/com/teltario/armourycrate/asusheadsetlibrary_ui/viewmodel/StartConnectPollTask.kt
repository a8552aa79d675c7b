/*
 * A timer task that advances the loading screen's progress while a connect attempt is pending, and
 * hands over to StartConnectTimerTask once success turns true. The timer is held in a Ref so that
 * the replacement Timer created here is seen by the coroutine and by the next task.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

internal class StartConnectPollTask(
    private val startTime: Long,
    private val timeout: Long,
    private val model: DashboardViewModel,
    private val timer: Ref.ObjectRef<Timer>,
    private val success: MutableState<Boolean>,
    private val activity: Activity,
    private val controller: NavHostController
) : TimerTask() {

    override fun run() {
        val elapsed = System.currentTimeMillis() - startTime
        if (!success.value) {
            // Progress rises by one per tick and stops at 100 or at the timeout. At 75 ms per
            // tick, it reaches 100 after about 7.5 s.
            if (elapsed < timeout && model.loadingScreenOption.progress.value < 100) {
                model.loadingScreenOption.progress.value++
            }
        } else {
            // Connected: replace the slow poll with a fast one that fills the progress bar
            timer.element.cancel()
            // A cancelled Timer rejects new tasks, so a fresh one is needed.
            timer.element = Timer()
            timer.element!!.schedule(
                StartConnectTimerTask(model, timer, activity, controller),
                0, 5
            )
        }
    }
}
