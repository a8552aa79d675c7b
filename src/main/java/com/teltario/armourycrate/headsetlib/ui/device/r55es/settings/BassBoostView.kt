/*
 * Binds a bass boost on/off switch and a 0–100 level bar to the audio profile of
 * DevicesActivity.headset. It reads the profile on construction and writes it back on each change.
 * A switch toggle stores is_bass_boost, and changeSwitch then re-reads the flag, locks and dims
 * the bar when the flag is off, and saves. A bar move stores a 0–1 ratio, and changeBar then
 * re-reads it into the bar and saves. With no headset or profile the switch shows off and the bar
 * keeps its current position.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.ui.controls.GtbHorizontalSeekBar
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import android.widget.LinearLayout

/**
 * Display headset settings in this view
 * Use.r55es_view_bass_boost in xml
 */
class BassBoostView : LinearLayout {
    private val bassBoostSwitch: GtbSwitch
    internal val bassBoostBar: GtbHorizontalSeekBar

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.r55es_view_bass_boost, this)
        bassBoostSwitch = view.findViewById(R.id.bass_boost_state)
        bassBoostBar = view.findViewById(R.id.bass_boost)
        // The range must be set before load() so that the ratio-to-progress conversion uses a span
        // of 100.
        bassBoostBar.max = 100
        bassBoostBar.min = 0

        load()
        bassBoostSwitch.setOnCheckedChangeListener { _, isChecked ->
            bassBoostSwitch.setUnclickableFor(1L)
            DevicesActivity.headset?.settings?.audioProfile?.run {
                this.is_bass_boost = isChecked
            }
            changeSwitch()
        }

        bassBoostBar.setOnSeekBarChangeListener(object : GtbHorizontalSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GtbHorizontalSeekBar, progress: Int, fromUser: Boolean) {
                AndroidVibration.oneshotVibrate(context)
                DevicesActivity.headset?.settings?.audioProfile?.run {
                    // Dividing progress by the span gives a ratio: with a span of 100, progress 40
                    // stores 0.4.
                    this.bass_boost_db_ratio = progress.toFloat() / (bassBoostBar.max - bassBoostBar.min)
                }
                changeBar()
            }

            override fun onStartTrackingTouch(seekBar: GtbHorizontalSeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: GtbHorizontalSeekBar) {

            }

        })
    }

    fun load() {
        changeSwitch()
        changeBar()
    }

    private fun changeSwitch() {
        bassBoostSwitch.isChecked =
                DevicesActivity.headset?.settings?.audioProfile?.run {
                    this.is_bass_boost
                } ?: false
        // While bass boost is off, the bar is read-only and drawn at 30% opacity.
        bassBoostBar.isReadOnly = !bassBoostSwitch.isChecked
        bassBoostBar.alpha = if (bassBoostSwitch.isChecked) 1f else 0.3f
        DevicesActivity.headset?.settings?.save()
    }

    internal fun changeBar() {
        DevicesActivity.headset?.settings?.audioProfile?.run {
            // This reverses the listener's conversion, but toInt truncates, so a stored ratio of
            // 0.399 shows as 39.
            bassBoostBar.progress = (this.bass_boost_db_ratio * (bassBoostBar.max - bassBoostBar.min)).toInt()
        }
        DevicesActivity.headset?.settings?.save()
    }
}
