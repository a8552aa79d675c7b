/*
 * Reports elapsed milliseconds to FeedbackManager.setUsageTimeStart about once per second, from a
 * background HandlerThread.
 */
package com.teltario.rog.librogcore.util

import android.os.Handler
import android.os.HandlerThread
import com.teltario.rog.librogcore.feedback.FeedbackManager

class UsageTimer (startTime: Long){

    private val thread = HandlerThread(Const.THREAD_USAGE_TIMER)

    /**
     * This block must come before the handler initializer. Kotlin runs initializers in declaration
     * order, and thread.looper only gives a looper once the thread is started.
     */
    init {
        thread.start()
    }

    private val handler = Handler(thread.looper)

    private lateinit var runnable: Runnable

    private val TIME_SAVE_PRIEOD = 1000L

    private var timeStart: Long = 0

    init {
        // The first tick runs synchronously on the constructing thread. Later ticks run on the
        // handler thread every 1000 ms, and the isAlive check ends the chain once the thread
        // stops.
        runnable = Runnable {
            if (!thread.isAlive) return@Runnable
            countForegroundUsageTime()
            handler.postDelayed(runnable, TIME_SAVE_PRIEOD)
        }
        runnable.run()

        timeStart = startTime
    }

    private fun countForegroundUsageTime() {
        val timeElapsed = System.currentTimeMillis() - timeStart

        FeedbackManager.setUsageTimeStart(timeElapsed)

        timeStart = System.currentTimeMillis()
    }

}
