/*
 * Shows a volume slider with a value label and an icon button, kept in step with the level that
 * AudioHelper reports. The constructor inflates the layout and fills one VolumeInfo that holds the
 * three views and the shared slider state. The slider listener moves the icon and label and writes
 * each user change back through AudioHelper, and the button toggles mute. While the view is
 * attached, a SettingsContentObserver copies outside volume changes onto the slider, setting
 * isLock so that these changes are not written back.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.settings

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

    /**
     * Created in the constructor, so it exists before onAttachedToWindow hands it to the observer.
     */
    private lateinit var playbackVolume: VolumeInfo
    private lateinit var settingsObserver: ContentObserver
    /**
     * Icons indexed 0 to 4; the last two are the same image, so any index above 3 still shows the
     * loudest icon.
     */
    internal val volumeIconState = intArrayOf(R.drawable.volume_mute, R.drawable.volume_1, R.drawable.volume_2, R.drawable.volume_3, R.drawable.volume_3)

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.r55_view_playback, this)
        setVolumeInfo()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        settingsObserver = SettingsContentObserver(Handler(Looper.getMainLooper()), context, playbackVolume)
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI,
            true, settingsObserver)
    }

    override fun onDetachedFromWindow() {
        context.contentResolver.unregisterContentObserver(settingsObserver)
        super.onDetachedFromWindow()
    }

    private fun setVolumeInfo() {
        playbackVolume = VolumeInfo(findViewById(R.id.playback_volume),
            findViewById(R.id.playback_val),
            findViewById(R.id.playback_state))
        // bar
        playbackVolume.bar.max = AudioHelper.getStreamMaxVolume(context)
        // With a maximum below 3 the division gives 0, so levelSize keeps its default of 33 and is
        // never used as a zero divisor.
        if (playbackVolume.bar.max / 3 > 0) {
            playbackVolume.levelSize = playbackVolume.bar.max / 3
        }
        playbackVolume.bar.progress = AudioHelper.getStreamVolume(context)
        playbackVolume.progress = playbackVolume.bar.progress
        // text
        playbackVolume.textView.text = playbackVolume.bar.progress.toString()
        // image
        playbackVolume.imageIndex = ((playbackVolume.bar.progress + (playbackVolume.levelSize - 1)) / playbackVolume.levelSize).coerceAtMost(volumeIconState.size - 1)
        playbackVolume.imageBtn.setImageResource(volumeIconState[playbackVolume.imageIndex])

        initSeekBarBehavior(context, playbackVolume)
    }

    private fun initSeekBarBehavior(context: Context, info: VolumeInfo) {
        info.bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seek: SeekBar?) {

            }
            override fun onStopTrackingTouch(seek: SeekBar?) {

            }
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
                info.imageIndex = ((progress + (info.levelSize - 1)) / info.levelSize).coerceAtMost(volumeIconState.size - 1)
                info.imageBtn.setImageResource(volumeIconState[info.imageIndex])
                info.textView.text = progress.toString()
                info.progress = progress
                // isLock is true only while the observer moves the bar, so only user or button
                // changes reach setStreamVolume.
                if (!info.isLock) {
                    AudioHelper.setStreamVolume(context, progress)
                }
            }

        })

        info.imageBtn.setOnClickListener{
            // Bar at 0 means muted: restore the saved level, or a fifth of the maximum (3 when max
            // is 15) when no level was saved.
            if (info.bar.progress == 0) {
                if (info.progress == 0) {
                    info.bar.progress = info.bar.max / 5
                } else {
                    info.bar.progress = info.progress
                }
            } else {
                val tempProgress = info.bar.progress
                // Setting the bar to 0 runs onProgressChanged, which stores 0 in info.progress, so
                // the saved level must be written back after this line.
                info.bar.progress = 0
                info.progress = tempProgress
            }
        }
    }

    /**
     * Registered on every Settings.System change, not just volume, so each change re-reads the
     * current volume.
     */
    class SettingsContentObserver(handler: Handler, private val context: Context, private val volumeInfo: VolumeInfo) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Raising isLock around the assignment stops the listener that runs from sending the
            // same value back to AudioHelper.
            volumeInfo.isLock = true
            volumeInfo.bar.progress = AudioHelper.getStreamVolume(context)
            volumeInfo.isLock = false
        }
    }

    /**
     * progress holds the last level, and after a mute the level from before the mute; levelSize is
     * the step size used for the icon index.
     */
    data class VolumeInfo(var bar: SeekBar,
                          var textView: TextView,
                          var imageBtn: ImageButton,
                          var imageIndex: Int = 0,
                          var levelSize: Int = 33,
                          var progress: Int = 0,
                          var isLock: Boolean = false)
}
