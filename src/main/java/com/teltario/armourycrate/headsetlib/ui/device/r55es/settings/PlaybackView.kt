/*
 * Shows and sets the media stream volume with a seek bar, a value label and a mute toggle button.
 * All three share one VolumeInfo with the seek bar listener, the button handler and a settings
 * observer. Construction reads the current and maximum volume before the listener is attached, so
 * that first fill writes nothing back. While the view is attached, system setting changes are
 * pulled back into the bar.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper

class PlaybackView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private lateinit var settingsObserver: SettingsContentObserver
    private lateinit var playbackVolume : VolumeInfo

    /**
     * Icon for each imageIndex: index 0 is mute, and index 4 repeats the loudest icon for progress
     * above three levels.
     */
    private val volumeIconState = intArrayOf(R.drawable.volume_mute, R.drawable.volume_1, R.drawable.volume_2,
        R.drawable.volume_3, R.drawable.volume_3)

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.r55es_view_playback, this)
        setVolumeInfo()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The main-looper handler makes onChange run on the UI thread, where the seek bar may be
        // touched. Because descendants are included, any system setting change triggers a re-read,
        // not only volume.
        settingsObserver = SettingsContentObserver(Handler(Looper.getMainLooper()),context, playbackVolume)
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver)
    }

    override fun onDetachedFromWindow() {
        context.contentResolver.unregisterContentObserver(settingsObserver)
        super.onDetachedFromWindow()
    }

    private fun setVolumeInfo() {
        playbackVolume = VolumeInfo(findViewById(R.id.playback_volume), findViewById(R.id.playback_val)
            ,findViewById(R.id.playback_state))
        playbackVolume.bar.max = AudioHelper.getStreamMaxVolume(context)
        // When the stream maximum is under 3, integer division gives 0, so the default levelSize
        // of 33 stays and the division below never divides by zero.
        if ((playbackVolume.bar.max / 3) > 0)
            playbackVolume.levelSize = playbackVolume.bar.max / 3
        playbackVolume.bar.progress = AudioHelper.getStreamVolume(context)
        playbackVolume.progress = playbackVolume.bar.progress
        playbackVolume.textView.text = playbackVolume.bar.progress.toString()
        // Rounds up to a level: with max 15 the levelSize is 5, so progress 7 gives (7+4)/5 = 2,
        // and progress 0 gives the mute icon.
        playbackVolume.imageIndex = ((playbackVolume.bar.progress + (playbackVolume.levelSize - 1)) / playbackVolume.levelSize).coerceAtMost(volumeIconState.size - 1)
        playbackVolume.imageBtn.setImageResource(volumeIconState[playbackVolume.imageIndex])
        initSeekBarBehavior(context, playbackVolume)
    }

    private fun initSeekBarBehavior(context: Context, info: VolumeInfo) {
        info.bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, newProgress: Int, fromUser: Boolean) {
                info.imageIndex = ((newProgress + (info.levelSize - 1)) / info.levelSize).coerceAtMost(volumeIconState.size - 1)
                info.imageBtn.setImageResource(volumeIconState[info.imageIndex])
                info.textView.text = newProgress.toString()
                // Every change, including those made by the button or the observer, is recorded
                // here as the value the button may restore.
                info.progress = newProgress
                if(!info.isLock)
                    AudioHelper.setStreamVolume(context, newProgress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // From a nonzero value, the button stores that value and moves to 0. From 0, it restores
        // the stored value, or jumps to a fifth of max (3 when max is 15) when none is stored.
        info.imageBtn.setOnClickListener{
            if (info.bar.progress == 0) {
                if (info.progress == 0) {
                    info.bar.progress = info.bar.max / 5
                    return@setOnClickListener
                }
                info.bar.progress = info.progress
            } else {
                val savedProgress = info.bar.progress
                info.bar.progress = 0
                // Must come after the line above: setting the bar to 0 runs onProgressChanged,
                // which sets progress to 0.
                info.progress = savedProgress
            }
        }
    }

    data class VolumeInfo(
        var bar: SeekBar,
        var textView: TextView,
        var imageBtn: ImageButton,
        var imageIndex: Int = 0,
        var levelSize: Int = 33,
        var progress: Int = 0,
        var isLock: Boolean = false)

    class SettingsContentObserver(handler: Handler, private val context: Context, private val playback_volume : VolumeInfo) :
        ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Locked so the seek bar listener doesn't write the system volume back
            playback_volume.isLock = true
            // setProgress calls the listener synchronously, and only when the value differs, so
            // the lock is cleared again before onChange returns.
            playback_volume.bar.progress = AudioHelper.getStreamVolume(context)
            playback_volume.isLock = false
        }
    }
}
