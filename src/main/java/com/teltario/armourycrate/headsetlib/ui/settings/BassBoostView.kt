/*
 * Binds a switch and a horizontal bar to the headset's bass-boost setting. The bar maps its 0–100
 * range onto bass_boost_db_ratio as a fraction from 0 to 1. The switch sets is_bass_boost, and
 * through loadState it dims the bar and makes it read-only when off. Each load step updates the
 * view from the settings and then saves them.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.Context
import android.util.AttributeSet

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.ui.controls.GtbHorizontalSeekBar
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch

class BassBoostView(context: Context, attrs: AttributeSet) : SettingsViewBase(context, attrs) {

    override fun getResourceId() : Int {
        return R.layout.view_bass_boost
    }
    private val bassBoostState = findViewById<GtbSwitch>(R.id.bass_boost_state)
    internal val bassBoostBar: GtbHorizontalSeekBar = findViewById(R.id.bass_boost)

    init {
        // todo, don't hard code min/max bar value
        bassBoostBar.max = 100
        // min and max must be set before load(), because loadBar scales the stored ratio by max
        // minus min.
        bassBoostBar.min = 0

        load()
        bassBoostBar.setOnSeekBarChangeListener(object : GtbHorizontalSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GtbHorizontalSeekBar, progress: Int, fromUser: Boolean) {

                AndroidVibration.oneshotVibrate(context)

                // With max 100 and min 0, progress 40 stores 0.4.
                headset.settings.audioProfile.bass_boost_db_ratio = (progress.toFloat() / (bassBoostBar.max - bassBoostBar.min))
                loadBar()
            }

            override fun onStartTrackingTouch(seekBar: GtbHorizontalSeekBar) {}

            override fun onStopTrackingTouch(seekBar: GtbHorizontalSeekBar) {}
        })
        bassBoostState.setOnCheckedChangeListener { _, isChecked ->
            bassBoostState.setUnclickableFor(1)
            headset.settings.audioProfile.is_bass_boost = isChecked
            loadState()
        }
    }


    fun load() {
        loadBar()
        loadState()
        return
    }

    fun loadBar() {
        // Reverses the listener's mapping: a ratio of 0.4 times 100 gives progress 40, and toInt
        // drops any fraction.
        bassBoostBar.progress = (headset.settings.audioProfile.bass_boost_db_ratio * (bassBoostBar.max - bassBoostBar.min)).toInt()
        headset.settings.save()
    }

    fun loadState() {
        bassBoostState.isChecked = headset.settings.audioProfile.is_bass_boost
        setViewEnabled(bassBoostState.isChecked)
        headset.settings.save()
    }

    /**
     * When disabled, the bar stays visible at 30% opacity but ignores input.
     */
    private fun setViewEnabled(enabled: Boolean) {
        bassBoostBar.isReadOnly = !enabled
        bassBoostBar.alpha = if (enabled) 1f else 0.3f
    }
}
