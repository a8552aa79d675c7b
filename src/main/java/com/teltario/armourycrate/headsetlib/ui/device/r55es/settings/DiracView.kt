/*
 * Mirrors the is_dirac flag from the audio profile of DevicesActivity.headset in a switch and
 * pushes it to the device. load() runs on construction and after each toggle. Each run sends a
 * Dirac ON or OFF request that matches the stored flag, then saves the settings.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.DiracStatus

/**
 * Display headset settings in this view
 * Use.r55es_view_dirac in xml
 */
class DiracView : LinearLayout {
    private val diracState:GtbSwitch
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.r55es_view_dirac, this)
        diracState = view.findViewById(R.id.dirac_state)

        load()
        // The flag is written before load() so that the request sent reflects the new choice. With
        // no headset or profile, load() resets the switch to off and sends OFF.
        diracState.setOnCheckedChangeListener{ _, isChecked ->
            diracState.setUnclickableFor(1L)
            DevicesActivity.headset?.settings?.audioProfile?.run {
                this.is_dirac = isChecked
            }
            load()
        }
    }

    fun load() {
        diracState.isChecked = DevicesActivity.headset?.settings?.audioProfile?.run {
            this.is_dirac
        }?: false
        if(diracState.isChecked) {
            GtbGaiaInterface.setDiracRequest(context, DiracStatus.ON)
        } else {
            GtbGaiaInterface.setDiracRequest(context, DiracStatus.OFF)
        }
        DevicesActivity.headset?.settings?.save()
    }
}
