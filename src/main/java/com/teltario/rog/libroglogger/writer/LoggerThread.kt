/*
 * Moves log writing off the caller's thread. Each entry is wrapped in a Message and queued to a
 * Handler on a dedicated HandlerThread, which writes entries one at a time through the given
 * RLogWriter. A failed write quits that thread, and later entries are then dropped.
 */
package com.teltario.rog.libroglogger.writer

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.teltario.rog.libroglogger.pojo.RLogObject

class LoggerThread(private val writer: RLogWriter) {

    private companion object {
        const val THREAD_LOG_WRITER = "THREAD_LOG_WRITER"
    }

    /**
     * Started during construction because the handler below is built on its looper, so this
     * property must stay declared before handler.
     */
    private val thread = HandlerThread(THREAD_LOG_WRITER).apply {
        start()
    }

    private val handler: Handler =
        object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                encode(msg)
            }
        }

    fun pushToQueue(rLogObject: RLogObject) {
        // Once the thread has ended, entries are discarded instead of queued.
        if (!thread.isAlive) return
        handler.sendMessage(encode(rLogObject))
    }

    fun close() {
        // quitSafely still delivers messages that are already due, then stops the looper.
        thread.quitSafely()
    }

    private fun encode(msg: Message) {
        val rLogObject: RLogObject = msg.obj as RLogObject
        try {
            writer.write(rLogObject)
        } catch (e: Exception) {
            // A thrown write ends the background thread for good.
            close()
        }
    }

    private fun encode(rLogObject: RLogObject): Message {
        return handler.obtainMessage().apply {
            obj = rLogObject
        }
    }
}
