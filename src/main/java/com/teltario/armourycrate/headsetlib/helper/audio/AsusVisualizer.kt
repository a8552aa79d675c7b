/*
 * Wraps a Visualizer for one audio session and creates it only once RECORD_AUDIO is granted. init
 * either builds it at once or asks for the permission and returns with visualizer still null,
 * leaving init_visualizer to be called later. Capture settings are kept in captureSettings, so a
 * listener registered before the Visualizer exists is applied when init_visualizer builds it.
 * start and stop only toggle capture.
 */
package com.teltario.armourycrate.headsetlib.helper.audio

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.audiofx.Visualizer
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class AsusVisualizer(val audio_session: Int) {
    var visualizer: Visualizer? = null

    /**
     * Last requested listener settings; rate defaults to half the platform's maximum capture rate.
     */
    data class CaptureSettings (

            var listener: Visualizer.OnDataCaptureListener? = null,

            var rate: Int = Visualizer.getMaxCaptureRate() / 2,

            var waveform: Boolean = true,

            var fft: Boolean = true

    )

    private val captureSettings = CaptureSettings()

    companion object {
        val PERMISSIONS_REQUEST_RECORD_AUDIO: Int = 100
    }

    fun init(activity: Activity): AsusVisualizer {
        if (visualizer != null) {
            return this
        }
        if (ContextCompat.checkSelfPermission(activity.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            init_visualizer()
        } else {
            // Request code 100 identifies this request in the activity's permission-result
            // callback.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSIONS_REQUEST_RECORD_AUDIO)
        }
        return this
    }

    fun init_visualizer(): AsusVisualizer {
        val new_visualizer = Visualizer(audio_session)
        // The Visualizer is built disabled and given the largest capture size its range allows,
        // since index 1 of the range is the maximum.
        new_visualizer.enabled = false
        new_visualizer.captureSize = Visualizer.getCaptureSizeRange()[1]
        if (captureSettings.listener != null) {
            new_visualizer.setDataCaptureListener(captureSettings.listener, captureSettings.rate, captureSettings.waveform, captureSettings.fft)
        }
        visualizer = new_visualizer
        return this
    }

    fun setDataCaptureListener(listener: Visualizer.OnDataCaptureListener, rate: Int, waveform: Boolean, fft: Boolean): AsusVisualizer {
        captureSettings.listener = listener
        captureSettings.rate = rate
        captureSettings.waveform = waveform
        captureSettings.fft = fft
        if (visualizer != null) {
            // Capture is disabled before the listener is swapped and is not re-enabled here, so
            // call start afterwards.
            stop()
            visualizer?.setDataCaptureListener(listener, rate, waveform, fft)
        }
        return this
    }

    fun start() {
        if (visualizer == null) {
            return
        }
        visualizer?.enabled = true
    }

    fun stop() {
        if (visualizer == null) {
            return
        }
        visualizer?.enabled = false
    }

    fun release() {
        visualizer?.release()
        visualizer = null
    }
}
