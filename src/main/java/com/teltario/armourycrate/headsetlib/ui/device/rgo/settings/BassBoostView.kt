/*
 * Shows a bass boost switch and a 0 to 100 seek bar, and keeps both in step with the audio profile
 * of DevicesActivity.headset. On construction the view inflates its layout, sets the bar range and
 * loads the stored values. Only then does it attach listeners, so the initial load writes nothing
 * back. Toggling the switch stores is_bass_boost, and when it is off the bar is greyed out and
 * locked. Moving the bar stores a ratio between 0 and 1, and both update paths save the headset
 * settings after each change.
 */
package com.teltario.armourycrate.headsetlib.ui.device.rgo.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.ui.controls.GtbHorizontalSeekBar
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.rgo.activity.DevicesActivity

class BassBoostView : LinearLayout {

    private val bassBoostSwitch: GtbSwitch
    internal val bassBoostBar: GtbHorizontalSeekBar

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val holder = inflater.inflate(R.layout.rgo_view_bass_boost, this)
        bassBoostSwitch = holder.findViewById(R.id.bass_boost_state)
        bassBoostBar = holder.findViewById(R.id.bass_boost)

        bassBoostBar.let {
            it.max = 100
            it.min = 0

            load()

            bassBoostSwitch.setOnCheckedChangeListener { _, isChecked ->
                bassBoostSwitch.setUnclickableFor(1L)

                // With no headset loaded the write is skipped, and changeSwitch then reads false
                // and sets the switch off.
                DevicesActivity.headset?.settings?.audioProfile?.is_bass_boost = isChecked
                changeSwitch()
            }

            bassBoostBar.setOnSeekBarChangeListener(object: GtbHorizontalSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: GtbHorizontalSeekBar, progress: Int, fromUser: Boolean) {
                    AndroidVibration.oneshotVibrate(context)

                    // With the range 0..100 the ratio is progress / 100, so a progress of 40
                    // stores 0.4.
                    DevicesActivity.headset?.settings?.audioProfile?.bass_boost_db_ratio =
                        progress.toFloat() / (bassBoostBar.max - bassBoostBar.min).toFloat()
                    changeBar()
                }

                override fun onStartTrackingTouch(seekBar: GtbHorizontalSeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: GtbHorizontalSeekBar) {

                }
            })
        }
    }


/** Init **/

    fun load() {
        changeSwitch()
        changeBar()
    }

    private fun changeSwitch() {
        val bass_boost: Boolean = DevicesActivity.headset?.settings?.audioProfile?.is_bass_boost == true

        bassBoostSwitch.isChecked = bass_boost
        // When the boost is disabled, the bar stays visible at 30% opacity but cannot be edited.
        bassBoostBar.isReadOnly = !bassBoostSwitch.isChecked
        if (bassBoostSwitch.isChecked) {
            bassBoostBar.setAlpha(1.0f)
        } else {
            bassBoostBar.setAlpha(0.3f)
        }

        DevicesActivity.headset?.settings?.save()
    }

    internal fun changeBar() {
        DevicesActivity.headset?.settings?.audioProfile?.let { audioProfile ->
            val bass_boost_db_ratio: Float = audioProfile.bass_boost_db_ratio
            // This reverses the listener's mapping, so a stored 0.4 becomes progress 40; a missing
            // headset or profile leaves the bar unchanged.
            bassBoostBar.progress = (bass_boost_db_ratio * (bassBoostBar.max - bassBoostBar.min).toFloat()).toInt()
        }

        DevicesActivity.headset?.settings?.save()
    }
}
