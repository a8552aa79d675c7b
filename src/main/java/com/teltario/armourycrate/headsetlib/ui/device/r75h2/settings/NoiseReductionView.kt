/*
 * Controls AI noise cancelling on the R75H2 through a switch for on/off and a dialog picker for
 * the cancelling level, both read from and written to the headset's Headset_R75H2.Settings
 * features. Construction sends the stored state and level to the device through EssCommand, so the
 * hardware matches the saved settings as soon as the view exists. After that, each switch change
 * and each confirmed dialog choice updates features and sends the matching EssCommand call. The
 * picker's enabled state and opacity follow the switch.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75h2.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.Headset_R75H2
import com.teltario.armourycrate.headsetlib.helper.hid.EssCommand
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidNoiseCancellingModeProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidNoiseCancellingModeProfiles.Companion.fromSpinnerID

class NoiseReductionView(context: Context, attrs: AttributeSet?)
    : SettingsViewBase(context, attrs) {
    private val noiseReductionSwitch: GtbSwitch = findViewById(R.id.noise_reduction_state)
    private val aiNoiseCancellingTitle: TextView = findViewById(R.id.ai_noise_cancelling_title)
    private val noiseReductionSpinner: TextView = findViewById(R.id.noise_reduction_mode)
    /**
     * A single builder is reused for every opening of the dialog; each click replaces its items
     * and buttons before create().
     */
    private var dialog: AlertDialog.Builder =
        AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * Index into ValidNoiseCancellingModeProfiles; this same index is sent to the device as the
     * IGNR level.
     */
    private var singleChoiceIndex: Int = 0

    override fun getResourceId(): Int {
        return R.layout.view_noise_cancelling
    }

    init {
        // Both casts require headset to be a Headset_R75H2 whose settings is a
        // Headset_R75H2.Settings; otherwise construction throws ClassCastException.
        val state = ((headset as Headset_R75H2).settings as Headset_R75H2.Settings).features.isNoiseCancellingOn
        val mode = ((headset as Headset_R75H2).settings as Headset_R75H2.Settings).features.noiseCancellingModeProfiles

        noiseReductionSwitch.isChecked = state
        setSpinnerViewEnabled(state)
        // Sends both the state and the level at construction, even when noise cancelling is off.
        EssCommand.setIGNRState(state)
        EssCommand.setIGNRLevel(mode.spinnerID)

        noiseReductionSwitch.setOnCheckedChangeListener { _, isChecked ->
            noiseReductionSwitch.setUnclickableFor(1L)
            setSpinnerViewEnabled(isChecked)
            ((headset as Headset_R75H2).settings as Headset_R75H2.Settings).features.isNoiseCancellingOn = isChecked
            EssCommand.setIGNRState(isChecked)
        }

        // The picker starts on the stored mode; the !! throws if fromSpinnerID cannot resolve the
        // stored spinnerID.
        singleChoiceIndex = mode.spinnerID
        noiseReductionSpinner.text = fromSpinnerID(singleChoiceIndex)!!.stringId
        noiseReductionSpinner.setOnClickListener {
            val itemTitles = ValidNoiseCancellingModeProfiles.values().map { it.stringId }

            dialog.setSingleChoiceItems(
                ArrayAdapter(
                    context,
                    R.layout.spinner_item,
                    itemTitles
                ), singleChoiceIndex
            ) { _, which ->
                singleChoiceIndex = which
            }.setPositiveButton(R.string.ok) { dialog, _ ->
                fromSpinnerID(singleChoiceIndex)?.let {
                    // Confirming stores the chosen profile and sends its index as the level.
                    // Cancel sends nothing, though singleChoiceIndex keeps the last tapped item.
                    noiseReductionSpinner.text =
                        fromSpinnerID(singleChoiceIndex)!!.stringId
                    ((headset as Headset_R75H2).settings as Headset_R75H2.Settings).features.noiseCancellingModeProfiles =
                        fromSpinnerID(singleChoiceIndex)!!
                    // FixMe, I need to check headset connected first.
                    EssCommand.setIGNRLevel(singleChoiceIndex)
                }
                dialog.dismiss()
            }.setNegativeButton(R.string.cancel, null).create()
            // Titles the dialog with the section heading and recolors the platform title divider
            // when one is found.
            dialog.show().apply {
                setTitle(aiNoiseCancellingTitle.text)
                findViewById<View>(
                    this.context.resources.getIdentifier(
                        "android:id/titleDivider",
                        null,
                        null
                    )
                )?.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.separator
                    )
                )
            }
        }
    }

    /**
     * Dims the picker to 30% opacity and disables it while noise cancelling is off. It is called
     * at construction and on every switch change.
     */
    private fun setSpinnerViewEnabled(enable: Boolean) {
        noiseReductionSpinner.isEnabled = enable
        noiseReductionSpinner.alpha = if (enable) 1f else 0.3f
    }
}
