/*
 * Shows a switch for the headset's gaming mode and keeps it in step with the device over Gaia.
 * Toggling the switch sends a SetGamingModeRequest whose callback only logs. While the view is
 * attached to a window, a GtbAudioSubscriberImpl is subscribed and a GetGamingModeRequest is sent,
 * so the switch follows both the reply and later change notifications. Detaching unsubscribes it.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.settings

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers.GtbAudioSubscriberImpl
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.gtb.GetGamingModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.gtb.SetGamingModeRequest

class GamingModeView(context: Context, attrs: AttributeSet?) : SettingsViewBase(context, attrs) {

    val tag = "R75 GamingModeView"

    private val gamingModeSwitch: GtbSwitch = findViewById(R.id.gamingMode_state)
    private val mListener: RequestListener<Void, Void, Void>
    private val mAudioSubscriber: GtbAudioSubscriberImpl

    init {
        orientation = LinearLayout.HORIZONTAL

        gamingModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            gamingModeSwitch.setUnclickableFor(1)
            // The checked state maps directly: checked sends ON and unchecked sends OFF. No
            // request is sent if the request manager is null.
            val gamingModeStatus = if (isChecked)
                FeatureStatus.ON
            else
                FeatureStatus.OFF

            val mRequestManager = GaiaClientService.getRequestManager()
            mRequestManager?.execute(context, SetGamingModeRequest(gamingModeStatus, mListener))
        }

        // Logs only; a failed request does not revert the switch.
        mListener = object : RequestListener<Void, Void, Void> {
            override fun onProgress(aVoid: Void?) {
                Log.i(tag, "mListener: onProgress")
            }

            override fun onComplete(aVoid: Void?) {

                Log.i(tag, "mListener: onComplete")
            }

            override fun onError(aVoid: Void?) {
                Log.i(tag, "mListener: onError")
            }
        }

        mAudioSubscriber = object : GtbAudioSubscriberImpl() {

            // Handles the status returned by the GetGamingModeRequest sent on attach: ON checks
            // the switch, OFF unchecks it, and any other status leaves it as is.
            override fun onGetGamingModeStatusResponse(status: FeatureStatus) {
                when(status) {
                    FeatureStatus.OFF -> {
                        gamingModeSwitch.isChecked = false
                    }
                    FeatureStatus.ON -> {
                        gamingModeSwitch.isChecked = true
                    }
                }
            }

            // Applies the same mapping to changes the headset reports after the initial read.
            override fun onGamingModeChanged(status: FeatureStatus) {
                when(status) {
                    FeatureStatus.OFF -> {
                        gamingModeSwitch.isChecked = false
                    }
                    FeatureStatus.ON -> {
                        gamingModeSwitch.isChecked = true
                    }
                }
            }
        }
    }

    override fun getResourceId(): Int {
        return R.layout.view_gaming_mode
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Subscribes before requesting so the reply to GetGamingModeRequest reaches
        // mAudioSubscriber; the request itself passes no listener.
        GaiaClientService.getPublicationManager()?.subscribe(mAudioSubscriber)
        GaiaClientService.getRequestManager()?.execute(context, GetGamingModeRequest(null))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops updates once the view leaves the window; the next onAttachedToWindow subscribes
        // again and reads the status anew.
        GaiaClientService.getPublicationManager()?.unsubscribe(mAudioSubscriber)
    }
}
