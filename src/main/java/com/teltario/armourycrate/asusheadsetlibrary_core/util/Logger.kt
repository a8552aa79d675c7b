/*
 * Writes to RLog at debug, info or error level only when the caller passes true, prefixing the
 * message with the calling method's name. All three functions find that name the same way: walk
 * the current thread's stack trace to this logging function's own frame and take the next one.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util

import com.teltario.rog.libroglogger.RLog

object Logger {
    /**
     * @param logged - when it is true, show the logs; otherwise, simply return.
     */
    fun log(logged: Boolean, tag: String, message: String) {
        if (logged) {
            val thread = Thread.currentThread()
            val stacktrace: Array<StackTraceElement> = thread.stackTrace
            var method_name = ""
            try {
                // object {} is declared inside this function, so its enclosingMethod is this
                // function; the loop counts frames up to it. Example: if log is at index 3, the
                // method at index 4, its caller, becomes the prefix.
                var prev_method_index = 0
                for (e in stacktrace) {
                    if (e.methodName == object {}::class.java.enclosingMethod?.name) {
                        break
                    }
                    prev_method_index++
                }
                // If no frame matches, the index equals the array length, so index + 1 throws and
                // the prefix becomes the text null.
                method_name = stacktrace[prev_method_index + 1].methodName
            } catch (err: Exception) {
                method_name = "null"
            }
            RLog.d(tag, "[$method_name] $message")
        }
    }

    /**
     * Same lookup as log, at info level; message defaults to empty.
     */
    fun logI(logged: Boolean, tag: String, message: String = "") {
        if (logged) {
            val thread = Thread.currentThread()
            val stacktrace: Array<StackTraceElement> = thread.stackTrace
            var method_name = ""
            try {
                var prev_method_index = 0
                for (e in stacktrace) {
                    if (e.methodName == object {}::class.java.enclosingMethod?.name) {
                        break
                    }
                    prev_method_index++
                }
                method_name = stacktrace[prev_method_index + 1].methodName
            } catch (err: Exception) {
                method_name = "null"
            }
            RLog.i(tag, "[$method_name] $message")
        }
    }

    /**
     * Same lookup as log, at error level.
     */
    fun logE(logged: Boolean, tag: String, message: String = "") {
        if (logged) {
            val thread = Thread.currentThread()
            val stacktrace: Array<StackTraceElement> = thread.stackTrace
            var method_name = ""
            try {
                var prev_method_index = 0
                for (e in stacktrace) {
                    if (e.methodName == object {}::class.java.enclosingMethod?.name) {
                        break
                    }
                    prev_method_index++
                }
                method_name = stacktrace[prev_method_index + 1].methodName
            } catch (err: Exception) {
                method_name = "null"
            }
            RLog.e(tag, "[$method_name] $message")
        }
    }
}
