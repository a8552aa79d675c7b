/*
 * Shows a wear detection switch tied to the headset's proximity sensor setting. On construction it
 * copies the stored value to the switch and sends it to the device. Each toggle stores and saves
 * the new value, then sends it.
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
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ProximityStatus

class WearDetectionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val wearDetectionSwitch: GtbSwitch

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.r55es_view_wear_detection, this).apply {
            wearDetectionSwitch = findViewById(R.id.wear_detection_switch)
        }
        // If there is no headset or stored value, nothing is sent and the switch keeps its layout
        // default.
        DevicesActivity.headset?.settings?.isProximitySensorOn?.let {
            wearDetectionSwitch.setChecked(it)
            GtbGaiaInterface.setProximityRequest(context, if (it) ProximityStatus.ON else ProximityStatus.OFF)
        }
        wearDetectionSwitch.setOnCheckedChangeListener { _, isChecked ->
            wearDetectionSwitch.setUnclickableFor(1)
            DevicesActivity.headset?.settings?.isProximitySensorOn = isChecked
            DevicesActivity.headset?.settings?.save()
            // The settings are saved before the request goes out, so the stored value matches what
            // was sent.
            GtbGaiaInterface.setProximityRequest(context, if (wearDetectionSwitch.isChecked) ProximityStatus.ON else ProximityStatus.OFF)
        }
    }
}
