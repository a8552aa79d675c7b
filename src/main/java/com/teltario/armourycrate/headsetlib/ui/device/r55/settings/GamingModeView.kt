package com.teltario.armourycrate.headsetlib.ui.device.r55.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch

class GamingModeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val gamingModeSwitch: GtbSwitch

    init {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = vi.inflate(R.layout.r55_view_gaming_mode, this)
        gamingModeSwitch = view.findViewById(R.id.gamingMode_state)
        // Armed from the start: a change that only mirrors the headset is caught by the state
        // check below, so the user's first toggle is sent even when the headset's first report
        // left the switch unchanged.
        gamingModeSwitch.tag = true

        gamingModeSwitch.setOnCheckedChangeListener { _, checked ->
            gamingModeSwitch.setUnclickableFor(1L)

            if(gamingModeSwitch.tag == true) {
                if (checked) {
                    // State 0 means off and 1 means on; the toggle is sent only when the device
                    // differs from the switch, so a repeat never flips it back.
                    if (BeeProHelper.getGamingModeState() == 0) {
                        BeeProHelper.toggleGamingMode()
                    }
                }

                if (!checked) {
                    if (BeeProHelper.getGamingModeState() == 1) {
                        BeeProHelper.toggleGamingMode()
                    }
                }
            } else {
                gamingModeSwitch.tag = true
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BeeProHelper.getGamingModeState_2()
    }
}
