/*
 * Shows a switch that mirrors the surround flag in the current headset's audio profile. Toggling
 * it writes the flag, then load() reads the stored value back into the switch and saves the
 * settings.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity

class VirtualSurroundSoundView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val surroundState: GtbSwitch

    init {
        surroundState = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.r55_view_virtual_surround_sound, this)
            .findViewById(R.id.surround_state)
        // Called before the listener is attached, so setting the initial state does not write back
        // to the headset.
        load()

        surroundState.setOnCheckedChangeListener {_, checked ->
            surroundState.setUnclickableFor(1)
            // With no headset, settings or profile, the write is skipped, and the load() that
            // follows resets the switch to unchecked.
            DevicesActivity.headset?.settings?.audioProfile?.is_surround = checked
            load()
        }
    }

    fun load() {
        // A null anywhere in the chain compares unequal to true, so a missing headset or profile
        // shows as off.
        surroundState.isChecked = DevicesActivity.headset?.settings?.audioProfile?.is_surround == true
        DevicesActivity.headset?.settings?.save()
    }
}
