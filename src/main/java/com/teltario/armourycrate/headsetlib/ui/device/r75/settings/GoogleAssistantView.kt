/*
 * Shows a switch for the headset's Google Assistant feature. Its initial state comes from the
 * stored R75 settings. Each toggle updates the hotkey hint on UpdateActivity, saves the flag in
 * those settings and sends a SetGoogleAssistantRequest to the device. The view works only with a
 * Headset_R75 whose settings are a Headset_R75.Settings, hosted in an UpdateActivity, since the
 * casts throw otherwise.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.settings

import android.content.Context
import android.util.AttributeSet
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.Headset_R75
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.r75.activity.UpdateActivity
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.requests.gtb.SetGoogleAssistantRequest

class GoogleAssistantView(context: Context, attrs: AttributeSet?) : SettingsViewBase(context, attrs) {
    private val googleAssistantSwitch = findViewById(R.id.google_assistant_switch) as GtbSwitch

    init {
        // Reads the stored flag rather than querying the device, so the switch shows the last
        // saved value.
        googleAssistantSwitch.isChecked = ((headset as Headset_R75).settings as Headset_R75.Settings).features.isGoogleAssistantOn

        // The steps run in order: the hint is updated first, then the stored flag, then the device
        // request is sent.
        googleAssistantSwitch.setOnCheckedChangeListener { _, isChecked ->
            googleAssistantSwitch.setUnclickableFor(1)
            (activity as UpdateActivity).switchHotkeyHint(isChecked)
            ((headset as Headset_R75).settings as Headset_R75.Settings).features.isGoogleAssistantOn = isChecked
            sendCommand(isChecked)
        }
    }

    override fun getResourceId() = R.layout.view_google_assistant

    /* ********
     * Requests
     */

    fun sendCommand(status: Boolean) {
        // Sends ON or OFF with a null listener, so the result is not reported back. Nothing is
        // sent when the request manager is null.
        val googleassistantState = if(status)
            FeatureStatus.ON
        else
            FeatureStatus.OFF
        val mRequestManager = GaiaClientService.getRequestManager()
        mRequestManager?.execute(context, SetGoogleAssistantRequest(googleassistantState, null))
    }
}
