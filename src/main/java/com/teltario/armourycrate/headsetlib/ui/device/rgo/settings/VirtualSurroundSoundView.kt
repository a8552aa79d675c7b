/*
 * Shows a switch for the headset's virtual surround setting. On creation it is set from the audio
 * profile's is_surround value, and each toggle writes the new value back before reloading.
 */
package com.teltario.armourycrate.headsetlib.ui.device.rgo.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.rgo.activity.DevicesActivity

class VirtualSurroundSoundView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    private val surroundState: GtbSwitch

    init {
        surroundState = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        .inflate(R.layout.rgo_view_virtual_surround_sound, this@VirtualSurroundSoundView)
        .findViewById(R.id.surround_state)

        load()

        surroundState.setOnCheckedChangeListener { _, isChecked ->
            surroundState.setUnclickableFor(1L)
            DevicesActivity.headset?.settings?.audioProfile?.is_surround = isChecked
            // Re-read the stored state so the switch reflects what the headset settings hold
            load()
        }
    }

    fun load() {
        surroundState.setChecked(DevicesActivity.headset?.settings?.audioProfile?.is_surround ?: false)
        // Every load also saves, including the one run from init. With no headset, both safe-call
        // chains do nothing and the switch shows off.
        DevicesActivity.headset?.settings?.save()
    }

}
