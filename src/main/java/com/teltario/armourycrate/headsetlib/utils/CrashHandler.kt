/*
 * Handles uncaught exceptions by logging the stack trace, possibly relaunching the device list
 * screen, and then ending the process with status 2. A retry count kept in TokenHelper system
 * storage, read with a default of 3, limits relaunches. Each crash that finds the count above zero
 * lowers it by one and restarts; once it reaches zero, crashes only log and exit.
 */
package com.teltario.armourycrate.headsetlib.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.ui.peripheral.DeviceProviderLegacy
import java.io.PrintWriter
import java.io.StringWriter

class CrashHandler(context: Context) : Thread.UncaughtExceptionHandler {

    companion object {
        const val LOG_METHODS = true
        const val TAG = "ExceptionHandler"
    }

    private val mContext = context

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        exception.printStackTrace(printWriter)

        val sysStorage = TokenHelper.getSysStorage(mContext)
        var retry = TokenHelper.getInt(sysStorage, TOK.SYS_IS_RETRY, 3)

        Logger.logE(LOG_METHODS, TAG, "uncaughtException", "SDK=${Build.VERSION.SDK_INT}, Thread=${thread.name}, MaxRetry=${retry}, $stringWriter")

        if (retry > 0){
            retry--
            TokenHelper.setInt(sysStorage, TOK.SYS_IS_RETRY, retry, false)
            DeviceProviderLegacy.deviceListActivity?.let {
                Logger.logE(LOG_METHODS, TAG, "uncaughtException", "Restart")
                val intent = Intent(mContext, it)
                // Needed because mContext need not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                mContext.startActivity(intent)
            }
        }

        System.exit(2)
    }
}
