/*
 * Logs debug, error or warning messages to RLog only when the caller's flag is set, prefixing each
 * message with the method name in brackets.
 */
package com.teltario.armourycrate.headsetlib.utils

import com.teltario.rog.libroglogger.RLog

internal object Logger {

    /**
     * With the default empty message the logged text is just "[method] ", including the trailing
     * space.
     */
    fun log(logged: Boolean, tag: String, method: String, message: String = "") {
        if (logged) RLog.d(tag, "[$method] $message")
    }

    fun logE(logged: Boolean, tag: String, method: String, message: String = "") {
        if (logged) RLog.e(tag, "[$method] $message")
    }

    fun logW(logged: Boolean, tag: String, method: String, message: String = "") {
        if (logged) RLog.w(tag, "[$method] $message")
    }
}
