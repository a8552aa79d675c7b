/*
 * Keeps one shared instance, created on the first prepare() call and reused after that, which
 * reads the system AudioManager from the given context. prepare() runs startAll() on every call,
 * release() runs releaseAll() and clears the instance, and the audioManager accessor follows that
 * lifecycle.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2

import android.content.Context
import android.media.AudioManager

/**
 * Keeps a single shared instance that holds the system [AudioManager].
 *
 * @param context - Application context
 */
class NotificationUsbManager(context: Context) {

    companion object {
        private var sInstance: NotificationUsbManager? = null

        fun prepare(context: Context) {
            if (sInstance == null) {
                sInstance = NotificationUsbManager(context)
            }
            sInstance?.startAll()
        }

        fun release() {
            sInstance?.releaseAll()
            sInstance = null
        }

        /**
         * Returns null before prepare() has run and after release(), so callers must handle the
         * missing manager.
         */
        val audioManager: AudioManager? get() = sInstance?.audioManager
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun startAll() {
    }

    private fun releaseAll() {
    }
}
