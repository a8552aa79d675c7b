/*
 * Callbacks an OTA run uses to report its state, messages and progress.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.ota

interface IOtaListener {
    fun onStateChanged(state: OtaState, value: Int? = null)

    fun onMessageChanged(msg: String)

    fun onProgressChanged(progress: Int)
}
