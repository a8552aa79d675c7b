/*
 * Shows eight vertical bars, one for each speaker channel, tied to
 * headset.settings.channelProfileMap by index. Each bar's tag holds its index, so one shared
 * listener can write the moved bar's value into the map. load() then copies every map entry to its
 * bar and to the dynamics-processing input gain. The order of the array fixes the index of each
 * channel.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.Context
import android.util.AttributeSet

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.helper.android.AsusDynamicsProcessing
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar

class ChannelVolumeView(context: Context, attrs: AttributeSet) : SettingsViewBase(context, attrs) {

    override fun getResourceId(): Int {
        return R.layout.view_channel_volume
    }

    private val channelDirectionViewMap = arrayOf<GtbVerticalSeekBar>(
        findViewById(R.id.channel_volume_sl),
        findViewById(R.id.channel_volume_sr),
        findViewById(R.id.channel_volume_fl),
        findViewById(R.id.channel_volume_fr),
        findViewById(R.id.channel_volume_fc),
        findViewById(R.id.channel_volume_rl),
        findViewById(R.id.channel_volume_rr),
        findViewById(R.id.channel_volume_sub)
    )

    init {
        val changeListener = object : GtbVerticalSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GtbVerticalSeekBar, progress: Int, fromUser: Boolean) {
                AndroidVibration.oneshotVibrate(context)

                // The tag was stored as the Int index, so toString and parseInt recover it; for
                // example, the fc bar gives 4.
                headset.settings.channelProfileMap[Integer.parseInt(seekBar.tag.toString())] = progress
                load()
            }

            override fun onStartTrackingTouch(seekBar: GtbVerticalSeekBar) {}

            override fun onStopTrackingTouch(seekBar: GtbVerticalSeekBar) {}
        }

        // Each bar spans -6 to 9 and starts at 0 with full opacity before load() applies the
        // stored values.
        for (i in channelDirectionViewMap.indices) {
            channelDirectionViewMap[i].min = -6
            channelDirectionViewMap[i].max = 9
            channelDirectionViewMap[i].progress = 0
            channelDirectionViewMap[i].tag = i
            channelDirectionViewMap[i].alpha = 1f
        }

        load()

        // Because listeners are attached after load(), the first progress changes reach no
        // listener. Every index satisfies i >= 0, so all eight bars end up at 30% opacity and
        // read-only.
        for (i in channelDirectionViewMap.indices) {
            channelDirectionViewMap[i].setOnSeekBarChangeListener(changeListener)
            when {
                i >= 0 -> {
                    channelDirectionViewMap[i].alpha = 0.3f
                    channelDirectionViewMap[i].isReadOnly = true
                }
            }
        }
    }

    fun load() {
        for (i in channelDirectionViewMap.indices) {
            channelDirectionViewMap[i].run {
                progress = headset.settings.channelProfileMap[i]
                // The stored value becomes the input gain for channel i as a float; for example, 3
                // becomes 3.0f.
                AsusDynamicsProcessing.setInputGain(i, headset.settings.channelProfileMap[i].toFloat())
            }
        }
    }

}
