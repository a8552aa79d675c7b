/*
 * Binds a switch to the R75 proximity-sensor setting. Construction shows the stored value and
 * sends it to the headset, and each toggle stores the new value in the headset features and sends
 * it again as an ON or OFF FeatureStatus.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.settings

import android.content.Context
import android.util.AttributeSet
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.Headset_R75
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.requests.gtb.SetProximitySensorRequest

internal class ProximitySensorView (context: Context, attrs: AttributeSet?) : SettingsViewBase(context, attrs)
{
    private val tag = "R75 ProximitySensorView"
    private val proximitySensorSwitch : GtbSwitch = findViewById(R.id.proximity_sensor_state)

    override fun getResourceId() = R.layout.view_proximity_sensor

    init {
        val proximitySensorOn = ((headset as Headset_R75).settings as Headset_R75.Settings).features.isProximitySensorOn
        // The checked state is set before the listener is attached, so this initial set does not
        // go through the listener.
        proximitySensorSwitch.setChecked(proximitySensorOn)
        sendCommand(proximitySensorOn)
        proximitySensorSwitch.setOnCheckedChangeListener { _, isChecked ->
            proximitySensorSwitch.setUnclickableFor(1)
            ((headset as Headset_R75).settings as Headset_R75.Settings).features.isProximitySensorOn = isChecked;
            sendCommand(isChecked)
        }
    }

    private fun sendCommand(isOn :Boolean)
    {
        val status : FeatureStatus = if (isOn) FeatureStatus.ON else FeatureStatus.OFF
        // No request is sent when the request manager is unavailable.
        GaiaClientService.getRequestManager()?.run {
            execute(context, SetProximitySensorRequest(status))
        }
    }
}
