/*
 * Binds a seek bar, a numeric label and an icon button to the stream volume read and set through
 * AudioHelper. Construction draws the current level and then installs listeners. While the view is
 * attached, an observer on system settings pushes outside volume changes back into the bar. The
 * shared VolumeInfo's isLock flag keeps those syncs from being written back as a new volume.
 */
package com.teltario.armourycrate.headsetlib.ui.device.rgo.settings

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

class PlaybackView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs){
    private lateinit var playbackVolume: VolumeInfo
    private lateinit var settingsObserver: ContentObserver
    /**
     * Icons are indexed by volume step, from 0 (mute) to 4. Index 4 is reached only when progress
     * exceeds three level steps, because of the rounding used below.
     */
    internal val volumeIconState = intArrayOf(R.drawable.volume_mute
        ,R.drawable.volume_1, R.drawable.volume_2, R.drawable.volume_3,R.drawable.volume_3)

    /**
     * levelSize is the volume span of one icon step, progress is the last level kept for unmuting,
     * and isLock suppresses writing bar changes back to the system.
     */
    data class VolumeInfo(
        var bar : SeekBar, var textView: TextView, var imageBtn: ImageButton,
        var imageIndex: Int = 0,
        var levelSize: Int = 33,
        var progress: Int = 0,
        var isLock: Boolean = false,
    )

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate( R.layout.rgo_view_playback, this)
        setVolumeInfo()
    }

    /* Syncs the seek bar with the system volume without writing it back */
    class SettingsContentObserver(handler: Handler, private val context: Context, private val volumeInfo: VolumeInfo): ContentObserver(handler)
    {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // The lock stops the seek bar listener from calling setStreamVolume while the bar is
            // being synced to a volume that is already set.
            volumeInfo.isLock = true
            volumeInfo.bar.progress = AudioHelper.getStreamVolume(context)
            volumeInfo.isLock = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A main-looper handler makes onChange run on the UI thread, where the seek bar may be
        // touched. A new observer is registered on each attach.
        val handler: Handler = Handler(Looper.getMainLooper())
        settingsObserver = SettingsContentObserver(handler, context, playbackVolume )
        context.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI, true,
            settingsObserver
        )
    }

    override fun onDetachedFromWindow() {
        // Relies on the observer created in onAttachedToWindow; the lateinit field is unset before
        // the first attach.
        context.contentResolver.unregisterContentObserver(settingsObserver)
        super.onDetachedFromWindow()
    }

    private fun setVolumeInfo() {
        playbackVolume = VolumeInfo(findViewById(R.id.playback_volume), findViewById(R.id.playback_val),findViewById(R.id.playback_state) )
        playbackVolume.bar.max = AudioHelper.getStreamMaxVolume(context)
        // Splits the range into three steps. With a maximum below 3 the quotient is 0 and the
        // default of 33 stays, so any nonzero volume maps to icon 1.
        if (playbackVolume.bar.max / 3 > 0) {
            playbackVolume.levelSize = playbackVolume.bar.max / 3
        }

        // The progress is set before the listener is installed at the end of this method. So it
        // neither writes the volume back nor updates the label and icon, which the next lines do
        // by hand.
        playbackVolume.bar.progress = AudioHelper.getStreamVolume(context) //current volume position
        playbackVolume.progress = playbackVolume.bar.progress

        playbackVolume.textView.text = playbackVolume.bar.progress.toString()
        // Rounds up to the next step. With max 15, levelSize is 5, so volume 7 gives (7+4)/5 = 2
        // and volume 0 gives the mute icon.
        playbackVolume.imageIndex = ((playbackVolume.bar.progress + (playbackVolume.levelSize-1)) / playbackVolume.levelSize).coerceAtMost(volumeIconState.size - 1)
        playbackVolume.imageBtn.setImageResource(volumeIconState[playbackVolume.imageIndex])
        initSeekBarBehavior(context, playbackVolume)
    }

    private fun initSeekBarBehavior(context : Context, info: VolumeInfo) {
        info.bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                info.imageIndex = ((progress + (info.levelSize-1)) / info.levelSize).coerceAtMost(volumeIconState.size - 1)
                info.imageBtn.setImageResource(volumeIconState[info.imageIndex])
                info.textView.text = progress.toString()
                info.progress = progress
                // Only user drags and the mute button reach the system volume, because observer
                // syncs set the lock first.
                if(!info.isLock) {
                    AudioHelper.setStreamVolume(context, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        info.imageBtn.setOnClickListener {
            // A bar at 0 counts as muted. Restore the remembered level, or a fifth of max (3 when
            // max is 15) if no level was kept.
            if (info.bar.progress == 0) {
                if (info.progress == 0) {
                    info.bar.progress = info.bar.max / 5
                } else {
                    info.bar.progress = info.progress
                }
            } else {
                val tmpProgress = info.bar.progress
                // Setting 0 fires onProgressChanged, which overwrites info.progress with 0, so the
                // saved level must be stored after this line.
                info.bar.progress = 0
                info.progress = tmpProgress
            }
        }
    }
}
