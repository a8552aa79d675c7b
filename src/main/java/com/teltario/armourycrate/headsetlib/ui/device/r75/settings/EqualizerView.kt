/*
 * Drives the R75 equalizer screen: an on/off switch, a profile picker dialog and a row of vertical
 * seek bars whose levels are sent to the headset as gain requests through the Gaia request
 * manager. Construction may first flatten the device gains, then loads the view state and wires
 * the listeners in registerUiListener. The selected profile lives in singleChoiceIndex, which the
 * dialog and the seek bar handler share. Edited levels are written into
 * headset.settings.eqProfileMap, while the gains actually sent come from
 * headset.settings.eqDbArray. While the switch is off, applyEffectToHeadset sends ten zero gains
 * instead of the stored ones.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.settings

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaSdkHelper
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar
import com.teltario.armourycrate.headsetlib.ui.settings.EqualizerViewBase
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.ProfileConverter
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.EqProfile
import com.qualcomm.qti.gaiaclient.core.data.gtb.GainsInfo
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.gtb.SetEqGainsRequest
import com.qualcomm.qti.gaiaclient.core.requests.gtb.SetEqProfileRequest

class EqualizerView(context: Context, attrs: AttributeSet?) : EqualizerViewBase(context, attrs) {

    private val tag = "R75 EqualizerView"

    /**
     * May be null; every execute call below goes through ?. so nothing is sent when no request
     * manager is available.
     */
    private val requestManager = GaiaClientService.getRequestManager()

    private val myContext = GtbGaiaSdkHelper.getContext()
    private val mListener: RequestListener<Void, Void, Void>

    init {
        // When hideEqualizerIfAudioWizardIsExist() returns true, the device gains are set flat
        // before the view loads its state.
        if(hideEqualizerIfAudioWizardIsExist()) resetDeviceEqualizer()
        load()
        registerUiListener()

        // Shared callback for every gain request in this view; it only logs progress, completion
        // and errors and changes no state.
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

    }

    override fun registerUiListener() {
        equalizerState.setOnCheckedChangeListener { _, isChecked ->
            equalizerState.setUnclickableFor(1)
            // Stores the new on/off state, then reloads the view so it reflects that state.
            headset.settings.audioProfile.set_equalizer(isChecked)
            load()
        }

        // Opens a single-choice dialog that lists every ValidEqualizerProfiles entry by its string
        // resource, with singleChoiceIndex preselected.
        equalizerProfile.setOnClickListener {
            dialog
                    .setSingleChoiceItems(
                            ArrayAdapter(it.context,
                                    R.layout.spinner_item,
                                    AsusAudio.ValidEqualizerProfiles.values().map { profiles -> equalizerProfile.resources.getString(profiles.stringId) }
                            ), singleChoiceIndex
                    ) { _, which ->
                        singleChoiceIndex = which
                    }
                    .setPositiveButton(R.string.ok) { di: DialogInterface, _: Int ->
                        if (AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex) != null) {
                            // Choosing an item updates singleChoiceIndex at once, but only OK
                            // applies it: if the index maps to a profile, the label, the stored
                            // profile and the view are updated; otherwise the dialog just closes.
                            equalizerProfile.text = equalizerProfile.resources.getString(AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)!!.stringId)

                            headset.settings.audioProfile.setEqualizer(AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)!!)
                            load()
                        }
                        di.dismiss()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
            dialog.show().apply {
                this.setTitle(audioEffectEqualizerTitle.text)

                // The title divider is looked up by name at runtime; if no such view is found,
                // divider is null and no colour is set.
                val dividerId = this.context.resources.getIdentifier("android:id/titleDivider", null, null)
                val divider = this.findViewById<View>(dividerId)
                divider?.setBackgroundColor(ContextCompat.getColor(it.context, R.color.separator))
            }
        }

        val seekBarListener = object : GtbVerticalSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GtbVerticalSeekBar, progress: Int, fromUser: Boolean) {
                // Calls oneshotVibrate with 30 on every progress change, whether or not fromUser
                // is true.
                AndroidVibration.oneshotVibrate(context,30)
            }

            override fun onStartTrackingTouch(seekBar: GtbVerticalSeekBar) {}
            override fun onStopTrackingTouch(seekBar: GtbVerticalSeekBar) {
                // Each seek bar's tag must hold an integer string; it is used as the index into
                // the profile's level array.
                val seekBarId = seekBar.tag.toString().toInt()
                val selectedProfile = AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)
                // singleChoiceIndex must map to a valid profile, otherwise the !! throws.
                val currentEql = ProfileConverter.convertProfile(headset.settings.audioProfile2, selectedProfile!!)
                // Map the -12..12 slider position to 0..1
                val seekBarProgress = (seekBar.progress - (-12f)) / 24f
                // Worked example: progress 6 gives (6 + 12) / 24 = 0.75, while -12 gives 0 and 12
                // gives 1. If the map has no entry for currentEql, the level is not stored.
                headset.settings.eqProfileMap[currentEql]?.let { it[seekBarId] = seekBarProgress }
                if (equalizerState.isChecked) {
                    // Only while the equalizer is on: the device is first switched to the USER
                    // profile, then sent the gains from eqDbArray, and that array is recorded as
                    // previousEqSettings.
                    requestManager?.execute(myContext, SetEqProfileRequest(EqProfile.USER, null))
                    var gainsInfo = GainsInfo(0, 9, headset.settings.eqDbArray)
                    requestManager?.execute(myContext, SetEqGainsRequest(gainsInfo, mListener))
                    headset.settings.previousEqSettings = headset.settings.eqDbArray
                }
            }
        }

        equalizerGroup.apply {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is GtbVerticalSeekBar) {
                    // Every GtbVerticalSeekBar child gets the -12..12 range and the shared
                    // listener; other children are skipped.
                    child.setMax(12)
                    child.setMin(-12)
                    child.setOnSeekBarChangeListener(seekBarListener)
                }
            }
        }
    }

    override fun resetDeviceEqualizer() {
        // Sends ten zero gains, with the same 0 and 9 arguments that the other gain requests use.
        val gainsInfo = GainsInfo(0, 9, DoubleArray(10))
        requestManager?.execute(myContext, SetEqGainsRequest(gainsInfo, mListener))
    }

    override fun applyEffectToHeadset() {
        // Sends the stored gains when the equalizer is on, or ten zero gains when it is off;
        // either way, previousEqSettings records the array that was sent.
        if (equalizerState.isChecked) {
            val gainsInfo = GainsInfo(0, 9, headset.settings.eqDbArray)
            requestManager?.execute(myContext, SetEqGainsRequest(gainsInfo, mListener))
            headset.settings.previousEqSettings = headset.settings.eqDbArray
        }
        else {
            val flatGains = DoubleArray(10)
            val gainsInfo = GainsInfo(0, 9, flatGains)
            requestManager?.execute(myContext, SetEqGainsRequest(gainsInfo, mListener))
            headset.settings.previousEqSettings = flatGains
        }
    }
}
