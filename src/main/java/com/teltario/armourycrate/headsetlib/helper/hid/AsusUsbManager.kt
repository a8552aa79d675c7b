/*
 * Keeps one process-wide AsusUsbManager that owns an AsusUsbPlugin and the system AudioManager,
 * and exposes both through companion properties that return null until prepare runs. prepare
 * builds the instance once but calls onStarted on every call; release calls onStopped and drops
 * the instance, so the next prepare builds a fresh one.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

import android.content.Context
import android.media.AudioManager

class AsusUsbManager(context: Context) {
    companion object {
        private var sInstance: AsusUsbManager? = null

        fun prepare(context: Context) {
            if (sInstance == null) {
                sInstance = AsusUsbManager(context)
            }
            sInstance?.startAll()
        }

        fun release() {
            sInstance?.releaseAll()
            sInstance = null
        }

        val usbPlugin: AsusUsbPlugin?
            get() = sInstance?.let { it.mAsusUsbPlugin }

        val audioManager: AudioManager?
            get() = sInstance?.let { it.mAudioManager }
    }

    private val mAsusUsbPlugin: AsusUsbPlugin = AsusUsbPlugin()
    private val mAudioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun startAll() {
        mAsusUsbPlugin.onStarted()
    }

    private fun releaseAll() {
        mAsusUsbPlugin.onStopped()
    }
}
