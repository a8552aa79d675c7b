/*
 * Starts a connect attempt by scheduling a StartConnectPollTask on the shared timer at once and
 * every 75 ms. It then suspends on model.connect and stores the result in success, which the poll
 * task reads to decide when to hand over to its finishing phase.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import java.util.Timer
import kotlin.jvm.internal.Ref

internal suspend fun startConnectCoroutine(
    timer: Ref.ObjectRef<Timer>,
    model: DashboardViewModel,
    context: Context,
    timeout: Long,
    success: MutableState<Boolean>,
    activity: Activity,
    controller: NavHostController
) {
    val startTime = System.currentTimeMillis()
    timer.element.schedule(
        StartConnectPollTask(startTime, timeout, model, timer, success, activity, controller),
        0, 75
    )
    // success is written only after connect returns, so the poll task sees false for the whole
    // attempt.
    success.value = model.connect(context, timeout)
    if (!success.value) {
        // The poll task keeps ticking until connect returns; a failed connect stops it here.
        timer.element.cancel()
        model.showTimeoutDialog = true
    }
}
