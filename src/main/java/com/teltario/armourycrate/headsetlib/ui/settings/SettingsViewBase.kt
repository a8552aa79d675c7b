/*
 * Base for settings views that, while being constructed, take the headset from whichever supported
 * host activity contains them and read the device name and address from that activity's launch
 * intent. Subclass property initializers run after this init, so they can already use these
 * values.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.app.Activity
import android.content.Context
import android.util.AttributeSet

import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.ui.controls.ViewBase
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.UpdateActivity
import com.teltario.armourycrate.headsetlib.ui.device.rgo.activity.SettingsActivity

abstract class SettingsViewBase(context: Context, attrs: AttributeSet?) : ViewBase(context, attrs) {

    lateinit var headset: DeviceBase
        protected set
    protected lateinit var deviceName: String
    protected lateinit var deviceAddress: String

    init {
        orientation = VERTICAL

        val activity: Activity = getActivity()
        // The host activity decides where the headset comes from, and any other host throws
        // NotImplementedError during construction.
        if (activity is SettingsActivity) {
            headset = activity.headset
        } else if (activity is com.teltario.armourycrate.headsetlib.ui.device.r55.activity.SettingsActivity) {
            // This host reads the headset from DevicesActivity, and a null value there throws.
            headset = com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity.headset!!
        } else if (activity is UpdateActivity) {
            headset = activity.headset
        } else {
            throw NotImplementedError("An operation is not implemented: Need Casting!!!")
        }
        // Both extras are required, and a missing one throws NullPointerException through !!.
        deviceName = getActivity().intent.getStringExtra("device_name")!!
        deviceAddress = getActivity().intent.getStringExtra("device_address")!!
    }

}
