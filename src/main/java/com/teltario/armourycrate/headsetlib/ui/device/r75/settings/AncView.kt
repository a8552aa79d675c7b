/*
 * Shows the headset's ANC mode as a profile picked from a single-choice dialog and, for the LIGHT
 * and HEAVY profiles, a sub-mode picked from a radio group, and keeps that choice in step with the
 * device over GAIA. Attaching subscribes mAudioSubscriber and asks for the current mode. The reply
 * fills profile, subProfile and singleChoiceIndex, redraws the controls and only then sets
 * isUiUpdated, which lets sendCommand start sending. User choices reach sendCommand through the
 * radio listener, which combines profile and subProfile into one AncMode and sends a
 * SetAncModeRequest.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.settings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.AncMode
import com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers.GtbAudioSubscriberImpl
import com.qualcomm.qti.gaiaclient.core.requests.gtb.GetAncModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.gtb.SetAncModeRequest

class AncView(context: Context, attrs: AttributeSet?) : SettingsViewBase(context, attrs) {
    val TAG = "R75 AncView"
    private val ancTitle: TextView = findViewById(R.id.anc_text)
    private val ancSpinner: TextView = findViewById(R.id.anc_mode_spinner)
    private val ancSubGroup: RadioGroup = findViewById(R.id.anc_sub_mode_radio_group)
    private val viewSwitcher: ViewSwitcher = findViewById(R.id.anc_sub_mode_viewswitcher)
    /**
     * One builder is reused for every tap on the spinner; each tap sets its items and buttons
     * again before create().
     */
    private var dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * Stays false until the first GetAncMode reply, so sendCommand sends nothing before the device
     * state is known; onAncModeChanged does not set it.
     */
    var isUiUpdated = false
    var mode = AncMode.OFF
    var profile: AsusAudio.ValidR75AncProfiles = AsusAudio.ValidR75AncProfiles.OFF
    var subProfile: AsusAudio.ValidR75AncSubProfiles = AsusAudio.ValidR75AncSubProfiles.LOW_BAND
    /**
     * Starts at -999, which differs from -1 (what RadioGroup reports on clearCheck), so the first
     * event of any kind passes the repeat check.
     */
    var previousAncSubGroupCheckedId = -999

    /**
     * Holds the row marked in the dialog; it starts at OFF's index and is also set by updateAncUI.
     */
    var singleChoiceIndex = profile.spinnerID

    override fun getResourceId() = R.layout.view_r75_anc

    init {
        // The !! throws if fromSpinnerID finds no profile for the starting index.
        ancSpinner.setText(AsusAudio.ValidR75AncProfiles.fromSpinnerID(singleChoiceIndex)!!.stringId)
        setAncSpinnerListener()
        setAncSubProfileListener()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The subscription is made before the request so that the reply reaches mAudioSubscriber.
        GaiaClientService.getPublicationManager()?.subscribe(mAudioSubscriber)
        GaiaClientService.getRequestManager()?.execute(context, GetAncModeRequest(null))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes the subscribe in onAttachedToWindow, so replies stop updating a detached view.
        GaiaClientService.getPublicationManager()?.unsubscribe(mAudioSubscriber)
    }

    private fun setAncSpinnerListener() {
        ancSpinner.setOnClickListener {
            // Tapping a row only records its index; nothing is applied until OK.
            dialog
                    .setSingleChoiceItems(ArrayAdapter(ancSpinner.context, R.layout.spinner_item, AsusAudio.ValidR75AncProfiles.values().map { it.stringId }), singleChoiceIndex) { dialog, which ->
                        singleChoiceIndex = which
                    }
                    .setPositiveButton(R.string.ok) { dialog, which ->
                        AsusAudio.ValidR75AncProfiles.fromSpinnerID(singleChoiceIndex)?.let { selectedProfile ->
                            hideShowAncSubGroup(singleChoiceIndex)
                            // The profile is stored and the label updated only when the chosen
                            // index maps to a profile.
                            profile = selectedProfile
                            ancSpinner.setText(selectedProfile.stringId)
                            // No command is sent from here. clearCheck fires the radio listener
                            // with -1, which checks low_none, and that nested event sets LOW_BAND
                            // and calls sendCommand. Example: HEAVY chosen while high_wind was
                            // checked gives clearCheck, then -1, then low_none, which sends
                            // HEAVY_LOW. If the previous id was already -1, the -1 event counts as
                            // a repeat and nothing is sent.
                            ancSubGroup.clearCheck()
                        }
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .apply {
                        // The window's views are looked up only after show() has built them.
                        show()
                        setTitle(ancTitle.text)
                        // getIdentifier returns 0 when the platform has no such divider,
                        // findViewById then yields null, and ?. skips the colouring.
                        findViewById<View>(context.resources.getIdentifier("android:id/titleDivider", null, null))?.setBackgroundColor(ContextCompat.getColor(ancSpinner.context, R.color.separator))
                    }
        }
    }

    private fun setAncSubProfileListener() {
        ancSubGroup.setOnCheckedChangeListener { _, checkId ->
            // Ignore a repeated event for the button that is already handled
            if (checkId == previousAncSubGroupCheckedId) {
                // RadioGroup can report the same id twice, for example when check() is called on
                // the button already checked; without this guard each report would send the
                // command again.
                return@setOnCheckedChangeListener
            }

            previousAncSubGroupCheckedId = checkId

            // A -1 event checks low_none instead, so a sub-mode is always selected. The nested
            // low_none event does the update and the send, and this call returns without sending.
            if (checkId == -1) {
                ancSubGroup.check(R.id.anc_sub_mode_low_none)
                return@setOnCheckedChangeListener
            }
            if (checkId == R.id.anc_sub_mode_low_none) {
                subProfile = AsusAudio.ValidR75AncSubProfiles.LOW_BAND
            } else if (checkId == R.id.anc_sub_mode_high_none) {
                subProfile = AsusAudio.ValidR75AncSubProfiles.HIGH_BAND
            } else if (checkId == R.id.anc_sub_mode_low_wind) {
                subProfile = AsusAudio.ValidR75AncSubProfiles.LOW_BAND_WIND_CUT
            } else if (checkId == R.id.anc_sub_mode_high_wind) {
                subProfile = AsusAudio.ValidR75AncSubProfiles.HIGH_BAND_WIND_CUT
            }

            // An id that matches none of the four buttons leaves subProfile as it was but still
            // sends.
            sendCommand()
        }
    }

    /**
     * Called while device state is applied, so the programmatic setText and check calls cannot
     * reach sendCommand.
     */
    private fun removeAncSpinnerListener() {
        ancSpinner.setOnClickListener(null)
    }

    private fun removeAncSubProfileListener() {
        ancSubGroup.setOnCheckedChangeListener(null)
    }

    private fun sendCommand() {
        if (!isUiUpdated) {
            return
        }

        // The mapping reads profile and subProfile together. For example, LIGHT with
        // HIGH_BAND_WIND_CUT gives LIGHT_HIGH_WIND_CUT. OFF and AMBIENT ignore subProfile.
        when (profile) {
            AsusAudio.ValidR75AncProfiles.OFF -> mode = AncMode.OFF
            AsusAudio.ValidR75AncProfiles.AMBIENT -> mode = AncMode.AMBIENT
            AsusAudio.ValidR75AncProfiles.LIGHT -> {
                when (subProfile) {
                    AsusAudio.ValidR75AncSubProfiles.LOW_BAND -> mode = AncMode.LIGHT_LOW
                    AsusAudio.ValidR75AncSubProfiles.HIGH_BAND -> mode = AncMode.LIGHT_HIGH
                    AsusAudio.ValidR75AncSubProfiles.LOW_BAND_WIND_CUT -> mode = AncMode.LIGHT_LOW_WIND_CUT
                    AsusAudio.ValidR75AncSubProfiles.HIGH_BAND_WIND_CUT -> mode = AncMode.LIGHT_HIGH_WIND_CUT
                    else -> {
                    }
                }
            }
            AsusAudio.ValidR75AncProfiles.HEAVY -> {
                when (subProfile) {
                    AsusAudio.ValidR75AncSubProfiles.LOW_BAND -> mode = AncMode.HEAVY_LOW
                    AsusAudio.ValidR75AncSubProfiles.HIGH_BAND -> mode = AncMode.HEAVY_HIGH
                    AsusAudio.ValidR75AncSubProfiles.LOW_BAND_WIND_CUT -> mode = AncMode.HEAVY_LOW_WIND_CUT
                    AsusAudio.ValidR75AncSubProfiles.HIGH_BAND_WIND_CUT -> mode = AncMode.HEAVY_HIGH_WIND_CUT
                    else -> {
                    }
                }
            }
        }

        Logger.log(DEBUG.LOG_METHOD, TAG, "sendCommand", "mode=$mode")
        // If the request manager is null, nothing is sent, but mode is still updated.
        GaiaClientService.getRequestManager()?.execute(context, SetAncModeRequest(mode))
    }

    /**
     * Child 0 hides the sub-mode radios for OFF and AMBIENT, and child 1 shows them for HEAVY and
     * LIGHT; any other value leaves the switcher as it is.
     */
    private fun hideShowAncSubGroup(value: Int) {
        if (value == AsusAudio.ValidR75AncProfiles.OFF.spinnerID) {
            viewSwitcher.displayedChild = 0
        } else if (value == AsusAudio.ValidR75AncProfiles.HEAVY.spinnerID) {
            viewSwitcher.displayedChild = 1
        } else if (value == AsusAudio.ValidR75AncProfiles.LIGHT.spinnerID) {
            viewSwitcher.displayedChild = 1
        } else if (value == AsusAudio.ValidR75AncProfiles.AMBIENT.spinnerID) {
            viewSwitcher.displayedChild = 0
        }
    }

    /**
     * Receives device events on the view's behalf while it is attached.
     */
    private val mAudioSubscriber: GtbAudioSubscriberImpl = object : GtbAudioSubscriberImpl() {
        override fun onAncModeChanged(mode: AncMode) {
            updateAncUI(mode)
        }

        // The UI is updated before isUiUpdated is set, so the checks made here cannot send a
        // command back.
        override fun onGetAncModeResponse(mode: AncMode) {
            updateAncUI(mode)
            isUiUpdated = true
        }

        private fun updateAncUI(mode: AncMode) {
            // With both listeners gone, the check() calls below change the controls without firing
            // sendCommand.
            removeAncSpinnerListener()
            removeAncSubProfileListener()

            Logger.log(DEBUG.LOG_METHOD, TAG, "updateAncUI", "mode=$mode")

            when (mode) {
                // OFF and AMBIENT keep the previous subProfile and radio selection, so those come
                // back if LIGHT or HEAVY is chosen later.
                AncMode.OFF -> {
                    profile = AsusAudio.ValidR75AncProfiles.OFF
                    singleChoiceIndex = profile.spinnerID
                }
                AncMode.HEAVY_LOW -> {
                    profile = AsusAudio.ValidR75AncProfiles.HEAVY
                    subProfile = AsusAudio.ValidR75AncSubProfiles.LOW_BAND
                    singleChoiceIndex = profile.spinnerID
                    ancSubGroup.check(R.id.anc_sub_mode_low_none)
                }
                AncMode.LIGHT_LOW -> {
                    profile = AsusAudio.ValidR75AncProfiles.LIGHT
                    subProfile = AsusAudio.ValidR75AncSubProfiles.LOW_BAND
                    singleChoiceIndex = profile.spinnerID
                    ancSubGroup.check(R.id.anc_sub_mode_low_none)
                }
                AncMode.AMBIENT -> {
                    profile = AsusAudio.ValidR75AncProfiles.AMBIENT
                    singleChoiceIndex = profile.spinnerID
                }
                AncMode.HEAVY_HIGH -> {
                    profile = AsusAudio.ValidR75AncProfiles.HEAVY
                    subProfile = AsusAudio.ValidR75AncSubProfiles.HIGH_BAND
                    singleChoiceIndex = profile.spinnerID
                    ancSubGroup.check(R.id.anc_sub_mode_high_none)
                }
                AncMode.LIGHT_HIGH -> {
                    profile = AsusAudio.ValidR75AncProfiles.LIGHT
                    subProfile = AsusAudio.ValidR75AncSubProfiles.HIGH_BAND
                    singleChoiceIndex = profile.spinnerID
                    ancSubGroup.check(R.id.anc_sub_mode_high_none)
                }
                AncMode.HEAVY_LOW_WIND_CUT -> {
                    profile = AsusAudio.ValidR75AncProfiles.HEAVY
                    subProfile = AsusAudio.ValidR75AncSubProfiles.LOW_BAND_WIND_CUT
                    singleChoiceIndex = profile.spinnerID
                    ancSubGroup.check(R.id.anc_sub_mode_low_wind)
                }
                AncMode.LIGHT_LOW_WIND_CUT -> {
                    profile = AsusAudio.ValidR75AncProfiles.LIGHT
                    subProfile = AsusAudio.ValidR75AncSubProfiles.LOW_BAND_WIND_CUT
                    singleChoiceIndex = profile.spinnerID
                    ancSubGroup.check(R.id.anc_sub_mode_low_wind)
                }
                AncMode.HEAVY_HIGH_WIND_CUT -> {
                    profile = AsusAudio.ValidR75AncProfiles.HEAVY
                    subProfile = AsusAudio.ValidR75AncSubProfiles.HIGH_BAND_WIND_CUT
                    singleChoiceIndex = profile.spinnerID
                    ancSubGroup.check(R.id.anc_sub_mode_high_wind)
                }
                AncMode.LIGHT_HIGH_WIND_CUT -> {
                    profile = AsusAudio.ValidR75AncProfiles.LIGHT
                    subProfile = AsusAudio.ValidR75AncSubProfiles.HIGH_BAND_WIND_CUT
                    singleChoiceIndex = profile.spinnerID
                    ancSubGroup.check(R.id.anc_sub_mode_high_wind)
                }
                else -> {
                }
            }

            hideShowAncSubGroup(singleChoiceIndex)
            // Records the button checked here, so a repeated event for it after the listener
            // returns is ignored.
            previousAncSubGroupCheckedId = ancSubGroup.checkedRadioButtonId
            // The !! throws if singleChoiceIndex maps to no profile.
            ancSpinner.setText(AsusAudio.ValidR75AncProfiles.fromSpinnerID(singleChoiceIndex)!!.stringId)

            // Restore the listeners after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                setAncSpinnerListener()
                setAncSubProfileListener()
            }, 500)
        }
    }

}
