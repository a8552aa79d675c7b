/*
 * Shows a bass boost on/off switch and a 0–100 seek bar, and keeps both in step with the bass
 * boost fields of the current headset's audio profile, reached through `DevicesActivity.headset`.
 * User changes are written into the profile first. `changeSwitch` and `changeBar` then redraw the
 * controls from the profile and save the settings. The switch sets whether the bar is editable and
 * how opaque it is.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.ui.controls.GtbHorizontalSeekBar
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity

class BassBoostView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private val bassBoostSwitch: GtbSwitch
    internal val bassBoostBar: GtbHorizontalSeekBar

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = layoutInflater.inflate(R.layout.r55_view_bass_boost, this)
        bassBoostSwitch = root.findViewById(R.id.bass_boost_state)
        bassBoostBar = root.findViewById(R.id.bass_boost)

        // The bar's range is used both to turn progress into a ratio and to turn a ratio back into
        // progress, so these limits set the stored scale.
        bassBoostBar.max = 100
        bassBoostBar.min = 0

        // Runs before any listener is attached, so the first sync from the profile does not reach
        // the listener bodies.
        load()

        bassBoostSwitch.setOnCheckedChangeListener({ _, isChecked ->
            bassBoostSwitch.setUnclickableFor(1)
            DevicesActivity.headset?.settings?.audioProfile?.is_bass_boost = isChecked
            // Redraws from the profile rather than from `isChecked`, so with no headset the switch
            // falls back to unchecked.
            changeSwitch()
        })
        bassBoostBar.setOnSeekBarChangeListener(object : GtbHorizontalSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GtbHorizontalSeekBar, progress: Int, fromUser: Boolean) {
                AndroidVibration.oneshotVibrate(context)
                // Store the bar position as a ratio of the bar's range
                DevicesActivity.headset?.settings?.audioProfile?.bass_boost_db_ratio = progress.toFloat() /
                        (bassBoostBar.max - bassBoostBar.min).toFloat()
                // Sets progress again from the stored ratio and saves, so every drag step is
                // saved.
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

    private fun changeSwitch()  {
        // A null anywhere in the chain compares unequal to true, so a missing headset or profile
        // shows as off.
        bassBoostSwitch.isChecked = DevicesActivity.headset?.settings?.audioProfile?.is_bass_boost == true
        // When bass boost is off, the bar is made read-only and dimmed to 30% opacity.
        bassBoostBar.isReadOnly = !bassBoostSwitch.isChecked
        bassBoostBar.setAlpha(if(bassBoostSwitch.isChecked) 1f else 0.3f)
        DevicesActivity.headset?.settings?.save()
    }

    internal fun changeBar() {
        val bass_boost_ratio = DevicesActivity.headset?.settings?.audioProfile?.bass_boost_db_ratio
        bass_boost_ratio?.let {
            // Truncates toward zero: a ratio of 0.457 gives 45.7, which becomes 45. A null ratio
            // leaves the bar where it is.
            bassBoostBar.progress = (it * (bassBoostBar.max - bassBoostBar.min)).toInt()
        }
        DevicesActivity.headset?.settings?.save()
    }
}
