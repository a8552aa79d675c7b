/*
 * Shows playback and recording volume bars, where the playback bar tracks the system stream volume
 * that AudioHelper reads and writes. Each bar's widgets and state live in a VolumeInfo, and
 * initSeekBarBehavior ties its seek bar, text and mute button together. A ContentObserver
 * registered on attach re-reads the stream volume when system settings change. It lowers
 * isChangedFromUI while doing so, so the update is not written back through the UI callback.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper

class DeviceSettingsView(context: Context, attrs: AttributeSet?)
    : SettingsViewBase(context, attrs)
{
    /**
     * Per-bar state: progress holds the last nonzero level, resIndex the icon currently shown, and
     * isChangedFromUI decides whether the listener forwards changes to the callback.
     */
    data class VolumeInfo(
        var bar: SeekBar,
        var textView: TextView,
        var imageBtn: ImageButton,
        var isMute: Boolean = true,
        var levelSize: Int = 33,
        var progress: Int = 0,
        var userSetMute: Boolean = false,
        var resIndex: Int = 0,
        var isChangedFromUI: Boolean = true
    )

    private val playbackVolume: VolumeInfo
    private val recordingVolume: VolumeInfo
    /**
     * The last two entries match because rounding up can reach index 4, e.g. max 16 gives
     * levelSize 5 and progress 16 gives (16+4)/5 = 4.
     */
    val stateRes = intArrayOf(
        R.drawable.volume_mute,
        R.drawable.volume_1,
        R.drawable.volume_2,
        R.drawable.volume_3,
        R.drawable.volume_3
    )

    override fun getResourceId(): Int = R.layout.view_devices_settings

    private fun initSeekBarBehavior(info: VolumeInfo, callback: ((SeekBar, Int) -> Unit)?) {
        info.bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Icon index is progress / levelSize rounded up
                val resIndex = ((progress + info.levelSize - 1) / info.levelSize).coerceAtMost(stateRes.size - 1)
                // The icon is only reset when the bucket changes, e.g. with levelSize 5, progress
                // 7 maps to (7+4)/5 = 2.
                if (info.resIndex != resIndex) {
                    info.resIndex = resIndex
                    info.imageBtn.setImageResource(stateRes[resIndex])
                }

                // Dropping to zero marks the bar muted but keeps info.progress at the last nonzero
                // value for the mute button to restore.
                if (progress > 0) {
                    info.isMute = false
                    info.progress = progress

                } else {
                    info.isMute = true
                }
                info.textView.text = progress.toString()
                // Lowered by the observer so that system-driven updates refresh the icon and text
                // without being written back.
                if (info.isChangedFromUI) {
                    callback?.invoke(seekBar, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        info.imageBtn.setOnClickListener {
            info.isMute = !info.isMute
            info.bar.progress = if (info.isMute) {
                0
            } else {
                // userSetMute is true only when this button did the muting; otherwise unmuting
                // falls back to a fifth of max, e.g. max 15 gives 3.
                if (info.userSetMute) {
                    info.progress
                } else {
                    info.bar.max / 5
                }
            }
            info.userSetMute = info.isMute
        }
    }

    class SettingsContentObserver(
        handler: Handler?,
        private val context: Context,
        private val playback_volume: VolumeInfo,
        private val headset: DeviceBase
    ) : ContentObserver(handler) {

        override fun deliverSelfNotifications(): Boolean {
            return super.deliverSelfNotifications()
        }

        /**
         * Registration on CONTENT_URI with descendants means any system setting change lands here,
         * and the stream volume is re-read. The headset value is set directly because the callback
         * is suppressed.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            playback_volume.isChangedFromUI = false
            playback_volume.bar.progress = AudioHelper.getStreamVolume(context)
            headset.settings.audioVolume = playback_volume.bar.progress
            playback_volume.isChangedFromUI = true
        }
    }

    /**
     * Assigned only in onAttachedToWindow, so unregistering relies on an earlier attach.
     */
    private lateinit var settingsObserver: ContentObserver

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        settingsObserver = SettingsContentObserver(
            handler = Handler(),
            context = context,
            playback_volume = playbackVolume,
            headset = headset
        )
        context.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            settingsObserver
        )
    }

    override fun onDetachedFromWindow() {
        context.contentResolver.unregisterContentObserver(settingsObserver)
        super.onDetachedFromWindow()
    }

    init {
        playbackVolume = VolumeInfo(
            findViewById(R.id.playback_volume),
            findViewById(R.id.playback_val),
            findViewById(R.id.playback_state)
        )
        recordingVolume = VolumeInfo(
            findViewById(R.id.recording_volume),
            findViewById(R.id.recording_val),
            findViewById(R.id.recording_state)
        )

        // Max is set before levelSize is derived from it. The listener is installed before the
        // initial progress, so that progress updates the icon and text and, with isChangedFromUI
        // true, also reaches the callback.
        playbackVolume.bar.max = AudioHelper.getStreamMaxVolume(context)
        playbackVolume.levelSize = playbackVolume.bar.max / 3
        initSeekBarBehavior(playbackVolume) { _, progress ->
            headset.settings.audioVolume = progress
            AudioHelper.setStreamVolume(context, progress)
        }
        playbackVolume.bar.progress = AudioHelper.getStreamVolume(context)
    }
}
