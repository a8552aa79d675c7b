/*
 * Counts foreground usage by adding elapsed time to FeedbackManager's total about once a second on
 * its own background thread, with the first tick run at once from the given start time.
 */
package com.teltario.rog.roggamingcenter3library.util

import android.os.Handler
import android.os.HandlerThread

import timber.log.Timber

class UsageTimer(startTime: Long) {

    private val thread = HandlerThread("THREAD_USAGE_TIMER").apply {
        start()
    }

    private val handler: Handler
    private val TIME_SAVE_PRIEOD: Long = 1000
    private var timeStart: Long
    private lateinit var runnable: Runnable

    init {
        handler = Handler(thread.looper)

        timeStart = startTime

        // Reposts itself after each tick, so ticking continues for as long as the thread's looper
        // runs.
        runnable = Runnable {
            if (!thread.isAlive) {
                Timber.e("Thread is not active....")
            }

            countForegroundUsageTime()

            handler.postDelayed(runnable, TIME_SAVE_PRIEOD)
        }

        runnable.run()
    }

    private fun countForegroundUsageTime() {
        val timeDelta = System.currentTimeMillis() - timeStart

        FeedbackManager.addUsageTime(timeDelta)

        // Moving the start forward after each add counts each interval once; ticks at 1000 and
        // 2000 ms after start each add 1000.
        timeStart = System.currentTimeMillis()
    }
}
