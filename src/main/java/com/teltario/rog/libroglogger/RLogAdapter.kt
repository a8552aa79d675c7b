/*
 * Declares the contract RLog implements: init and release, the log-file and release-mode settings,
 * and d, e, i, v, w and s entries, each with an explicit tag or without one.
 */
package com.teltario.rog.libroglogger

import android.content.Context
import java.io.File

interface RLogAdapter {

    fun init(context: Context)

    fun setReleaseMode(isRelease: Boolean)
    fun getLogFile(): File?
    fun setEnableLogWriter(isEnable: Boolean)

    fun d(tag: String, content: String)
    fun e(tag: String, content: String)
    fun i(tag: String, content: String)
    fun v(tag: String, content: String)
    fun w(tag: String, content: String)

    fun d(content: String)
    fun e(content: String)
    fun i(content: String)
    fun v(content: String)
    fun w(content: String)
    fun s(tag: String, content: String)
    fun s(content: String)

    fun release()
}
