/*
 * Sends each log call to Android logcat at once and, after init, to a LoggerThread built around an
 * RLogWriter. init creates the writer and the thread, then logs a block of device details. Every
 * level method writes to logcat and then hands an RLogObject to the thread's pushToQueue. The
 * one-argument methods take their tag from the calling class in the current stack trace, so the
 * number of frames between them and that lookup matters. In release mode, s messages are dropped,
 * and release closes the thread and then the writer.
 */
package com.teltario.rog.libroglogger

import android.content.Context
import android.os.Build
import android.util.Log
import com.teltario.rog.libroglogger.pojo.RLogLevel
import com.teltario.rog.libroglogger.pojo.RLogObject
import com.teltario.rog.libroglogger.writer.LoggerThread
import com.teltario.rog.libroglogger.writer.RLogWriter
import java.io.File

object RLog : RLogAdapter {

    /**
     * Both stay null until init runs, so with the ?. pushes, any log call made before init reaches
     * logcat only.
     */
    private var rLogWriter: RLogWriter? = null
    private var loggerThread: LoggerThread? = null
    /**
     * Defaults to false, so s messages are logged until setReleaseMode(true) is called; only the
     * two s methods read it.
     */
    private var isRelease = false

    override fun init(context: Context) {
        val writer = RLogWriter().also { it.init(context) }
        rLogWriter = writer
        loggerThread = LoggerThread(writer)
        // Runs after loggerThread is assigned, so the device details it logs are queued for the
        // writer as well as shown in logcat.
        getSystemInfo()
    }

    override fun setReleaseMode(isRelease: Boolean) {
        this.isRelease = isRelease
    }

    /**
     * Returns null until init has created the writer.
     */
    override fun getLogFile(): File? {
        return rLogWriter?.getLogFile()
    }

    /**
     * Does nothing before init, because there is no writer yet.
     */
    override fun setEnableLogWriter(isEnable: Boolean) {
        rLogWriter?.setEnableLog(isEnable)
    }

    /**
     * The tagged variants pass the caller's tag and text unchanged to both logcat and the queued
     * object.
     */
    override fun d(tag: String, content: String) {
        Log.d(tag, content)
        val logObject = RLogObject(RLogLevel.Debug, tag, content)
        loggerThread?.pushToQueue(logObject)
    }

    override fun e(tag: String, content: String) {
        Log.e(tag, content)
        val logObject = RLogObject(RLogLevel.Error, tag, content)
        loggerThread?.pushToQueue(logObject)
    }

    override fun i(tag: String, content: String) {
        Log.i(tag, content)
        val logObject = RLogObject(RLogLevel.Info, tag, content)
        loggerThread?.pushToQueue(logObject)
    }

    override fun v(tag: String, content: String) {
        Log.v(tag, content)
        val logObject = RLogObject(RLogLevel.Verbose, tag, content)
        loggerThread?.pushToQueue(logObject)
    }

    override fun w(tag: String, content: String) {
        Log.w(tag, content)
        val logObject = RLogObject(RLogLevel.Warning, tag, content)
        loggerThread?.pushToQueue(logObject)
    }

    /**
     * If com.example.Foo calls d("hi"), logcat gets the tag "[OP][Foo]" and the text "[AC]
     * [OP][Foo]hi", while the queued object gets that tag and the bare text. getCallerName is
     * called three times from this same frame, so all three results agree.
     */
    override fun d(content: String) {
        Log.d(getCallerName(), "[AC] ${getCallerName()}$content")
        val logObject = RLogObject(RLogLevel.Debug, getCallerName(), content)
        loggerThread?.pushToQueue(logObject)
    }

    override fun e(content: String) {
        Log.e(getCallerName(), "[AC] ${getCallerName()}$content")
        val logObject = RLogObject(RLogLevel.Error, getCallerName(), content)
        loggerThread?.pushToQueue(logObject)
    }

    override fun i(content: String) {
        Log.i(getCallerName(), "[AC] ${getCallerName()}$content")
        val logObject = RLogObject(RLogLevel.Info, getCallerName(), content)
        loggerThread?.pushToQueue(logObject)
    }

    override fun v(content: String) {
        Log.v(getCallerName(), "[AC] ${getCallerName()}$content")
        val logObject = RLogObject(RLogLevel.Verbose, getCallerName(), content)
        loggerThread?.pushToQueue(logObject)
    }

    override fun w(content: String) {
        Log.w(getCallerName(), "[AC] ${getCallerName()}$content")
        val logObject = RLogObject(RLogLevel.Warning, getCallerName(), content)
        loggerThread?.pushToQueue(logObject)
    }

    /**
     * Delegates to the tagged d, so its output looks like a plain debug line; in release mode
     * nothing reaches logcat or the queue.
     */
    override fun s(tag: String, content: String) {
        if (isRelease) return
        d(tag, content)
    }

    override fun s(content: String) {
        if (isRelease) return
        // Logged here directly so the caller lookup sees the same stack depth as the other methods
        Log.d(getCallerName(), "[AC] ${getCallerName()}$content")
        val logObject = RLogObject(RLogLevel.Debug, getCallerName(), content)
        loggerThread?.pushToQueue(logObject)
    }

    /**
     * Closes the thread before the writer it was built with; both fields keep their references
     * afterwards.
     */
    override fun release() {
        loggerThread?.close()
        rLogWriter?.close()
    }


    // Frame 4 is the class that called the public logging method
    private fun getCallerName(): String {
        // Index 4 only works when this is called directly from a public RLog method that the
        // client called. One extra wrapper frame would shift the lookup, and RLog itself would be
        // reported.
        val ste = Thread.currentThread().stackTrace

        try {
            return run {
                // A class name anywhere under "com.teltario.rog" is marked ROG; for example,
                // "com.teltario.rog.libroglogger.RLog" (as seen from getSystemInfo) gives
                // "[ROG][RLog]", and any other class gives "[OP][SimpleName]".
                return if (ste[4].className.contains("com.teltario.rog")) {
                    "[ROG][${ste[4].className.split(".").let { it.get(it.lastIndex) }}]"
                } else {
                    "[OP][${ste[4].className.split(".").let { it.get(it.lastIndex) }}]"
                }
            }
        } catch (ex: Exception) {
            // Reached when the stack has fewer than five frames, because the index throws before
            // any name is built.
            return "UNKNOWN"
        }
    }

    /**
     * Any exception while reading the Build fields becomes a single error line, so init still
     * completes.
     */
    private fun getSystemInfo() {
        try {
            i("===================== Initializing ======================")
            i("MODEL: ${Build.MODEL}")
            i("PRODUCT:" + Build.PRODUCT)
            i("DEVICE:" + Build.DEVICE)
            i("Manufacture: ${Build.MANUFACTURER}")
            i("brand: ${Build.BRAND}")
            i("type: ${Build.TYPE}")
            i("BRAND: " + Build.BRAND)
            i("HARDWARE: " + Build.HARDWARE)
            i("SDK:  " + Build.VERSION.SDK)
            i("SDK_INT:  " + Build.VERSION.SDK_INT)
            i("BASE: ${Build.VERSION_CODES.BASE}")
            i("INCREMENTAL: ${Build.VERSION.INCREMENTAL}")
            i("BASE_OS: ${Build.VERSION.BASE_OS}")
            i("CODENAME: ${Build.VERSION.CODENAME}")
            i("SECURITY_PATCH: ${Build.VERSION.SECURITY_PATCH}")
            i("=========================================================")
        } catch (ex: Exception) {
            e("Get System information exception.")
        }
    }


}
