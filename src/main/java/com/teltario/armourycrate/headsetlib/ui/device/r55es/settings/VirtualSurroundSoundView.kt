/*
 * Shows a switch bound to the surround flag in the connected headset's audio profile, and stores
 * each toggle in the headset settings.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity

class VirtualSurroundSoundView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val surroundState : GtbSwitch

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.r55es_view_virtual_surround_sound, this).apply {
            surroundState = findViewById(R.id.surround_state)
        }

        load()

        surroundState.setOnCheckedChangeListener { _, isChecked ->
            surroundState.setUnclickableFor(1)
            // The new state is written to the profile first; load then reads it back into the
            // switch and saves the settings.
            DevicesActivity.headset?.settings?.audioProfile?.is_surround = isChecked
            load()
        }
    }

    fun load() {
        // A missing headset, settings or profile reads as off. Load also saves the settings each
        // time it runs, including at construction.
        surroundState.setChecked(DevicesActivity.headset?.settings?.audioProfile?.is_surround == true)
        DevicesActivity.headset?.settings?.save()
    }
}
