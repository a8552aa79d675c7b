/*
 * Queues background work on one executor thread and posts other work to a handler on the main
 * looper.
 */
package com.qualcomm.qti.gaiaclient.core.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the client's work off the main thread, in order, and posts callbacks to the main thread.
 */
class TaskManager {

    /**
     * A single thread, so background tasks run one at a time in the order they were given.
     */
    private val background: ExecutorService = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun runInBackground(task: () -> Unit) {
        // After release, tasks are dropped instead of run.
        if (!background.isShutdown) background.execute(task)
    }

    fun runOnMain(task: () -> Unit) {
        main.post(task)
    }

    fun release() {
        // Tasks already queued still run; new ones are refused.
        background.shutdown()
    }
}
