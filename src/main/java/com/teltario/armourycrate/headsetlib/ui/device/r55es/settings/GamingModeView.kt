/*
 * Mirrors the headset's gaming mode in one switch. User toggles send a gaming mode request over
 * GtbGaiaInterface, while status reports from the headset set the switch without echoing the
 * change back. While attached, the view registers a status callback keyed by its hashCode and asks
 * for the current status, then removes the callback on detach. Unless the model is R55ES_DONGLE,
 * construction registers the view's class name with the hosting BaseActivity, and every status
 * report calls initView with that same name.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.BaseActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus

class GamingModeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val gamingModeSwitch: GtbSwitch

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.r55es_view_gaming_mode, this)
        gamingModeSwitch = view.findViewById(R.id.gamingMode_state)
        gamingModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            gamingModeSwitch.setUnclickableFor(1)
            // A tag of false marks a change made from headset status, so nothing is sent back and
            // the flag is re-armed. The tag starts null, which counts as armed, so the first change is sent.
            if (gamingModeSwitch.tag != false) {
                val status = if (isChecked) GamingModeStatus.ON else GamingModeStatus.OFF
                GtbGaiaInterface.setGamingModeSwitchRequest(context, status)
            } else {
                gamingModeSwitch.tag = true
            }
        }
        // context must be a BaseActivity here and in setGamingModeStatus, or the cast throws.
        if (DevicesActivity.headset?.model != DeviceModel.R55ES_DONGLE) (context as BaseActivity).addView(this::class.java.name)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering before the request lets the reply reach this callback; the entry is keyed by
        // this instance's hashCode.
        GtbGaiaInterface.setGamingModeStatus[this.hashCode()] = ::setGamingModeStatus
        GtbGaiaInterface.getGamingModeRequest(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing by the same key stops status reports from reaching a detached view.
        GtbGaiaInterface.setGamingModeStatus.remove(this.hashCode())
    }

    private fun setGamingModeStatus(gamingModeStatus: GamingModeStatus) {
        // The switch is set only when it differs from the reported status; the false tag makes the
        // listener skip sending this change back.
        if (gamingModeSwitch.isChecked != (gamingModeStatus == GamingModeStatus.ON)) {
            gamingModeSwitch.tag = false
            gamingModeSwitch.isChecked = gamingModeStatus == GamingModeStatus.ON
        }
        (context as BaseActivity).initView(this::class.java.name);
    }
}
