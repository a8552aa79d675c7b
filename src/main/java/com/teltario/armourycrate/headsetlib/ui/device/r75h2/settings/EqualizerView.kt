/*
 * Drives the R75H2 equalizer panel: an on/off switch, a profile picker dialog and a group of
 * vertical band sliders, all backed by headset.settings. Each user change either writes into the
 * settings and calls the base class's load() to refresh, or pushes a band gain straight to
 * AsusDynamicsProcessing. At construction the device equalizer is stopped when
 * hideEqualizerIfAudioWizardIsExist() returns true. load() then fills the controls, and only after
 * that are the listeners attached.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75h2.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.helper.audio.AsusDynamicsProcessing
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar
import com.teltario.armourycrate.headsetlib.ui.settings.EqualizerViewBase
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidEqualizerProfiles
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidEqualizerProfiles.Companion.fromSpinnerID
import com.teltario.armourycrate.headsetlib.utils.asus.ProfileConverter

class EqualizerView(context: Context, attrs: AttributeSet?) : EqualizerViewBase(context, attrs) {
    private val TAG = "EqualizerView_R75H2"

    init {
        if (hideEqualizerIfAudioWizardIsExist()) {
            resetDeviceEqualizer()
        }
        load()
        registerUiListener()
    }

    override fun registerUiListener() {
        equalizerState.setOnCheckedChangeListener { _, isChecked ->
            equalizerState.setUnclickableFor(1L)
            headset.settings.audioProfile.is_equalizer = isChecked
            load()
        }

        equalizerProfile.setOnClickListener {
            val itemTitles = ValidEqualizerProfiles.values().map {
                equalizerProfile.resources.getString(it.stringId)
            }

            // The dialog opens on singleChoiceIndex, and tapping an item only updates that index.
            // OK maps the index back through fromSpinnerID, then sets the label and
            // audioProfile.equalizer and reloads. Cancel changes no settings, but
            // singleChoiceIndex keeps the last tapped item.
            dialog.setSingleChoiceItems(
                ArrayAdapter(
                    equalizerProfile.context,
                    R.layout.spinner_item,
                    itemTitles
                ), singleChoiceIndex
            ) { _, which ->
                singleChoiceIndex = which
            }.setPositiveButton(R.string.ok) { dialog, _ ->
                fromSpinnerID(singleChoiceIndex)?.let {
                    equalizerProfile.text = equalizerProfile.resources.getString(it.stringId)
                    headset.settings.audioProfile.equalizer = fromSpinnerID(singleChoiceIndex)!!
                    load()
                }
                dialog.dismiss()
            }.setNegativeButton(R.string.cancel, null).create()
            dialog.show().apply {
                setTitle(audioEffectEqualizerTitle.text)
                // Recolors the platform title divider, which is looked up by name; the safe call
                // skips this when no such view is found.
                findViewById<View>(
                    context.resources.getIdentifier(
                        "android:id/titleDivider",
                        null,
                        null
                    )
                )?.setBackgroundColor(
                    ContextCompat.getColor(
                        equalizerProfile.context, R.color.separator
                    )
                )
            }
        }

        val listener = object: GtbVerticalSeekBar.OnSeekBarChangeListener
        {
            override fun onStartTrackingTouch(seekBar: GtbVerticalSeekBar) { }

            override fun onProgressChanged(
                seekBar: GtbVerticalSeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Vibrates for 30 ms on every progress change, whether or not it comes from the
                // user; the gain is only applied when tracking stops.
                AndroidVibration.oneshotVibrate(context, 30L)
            }

            override fun onStopTrackingTouch(seekBar: GtbVerticalSeekBar) {
                // The band index is read from each slider's tag, so every slider tag must parse as
                // an integer.
                val index = seekBar.tag.toString().toInt()
                val profile = fromSpinnerID(singleChoiceIndex)
                // Selects the band array for the currently chosen profile; the !! throws if
                // singleChoiceIndex has no matching profile.
                val eqDataProfile = ProfileConverter.convertProfile(headset.settings.audioProfile_2, profile!!)
                // map the -12..12 slider position to a 0..1 gain
                val gain = (seekBar.progress - (-12f)) / 24f
                // Example: progress 6 gives (6 + 12) / 24 = 0.75. The gain is stored in
                // eqProfileMap, and this is skipped when the map has no entry. It is sent to the
                // live band only while the switch is on.
                headset.settings.eqProfileMap[eqDataProfile]?.set(index, gain)
                if (equalizerState.isChecked) AsusDynamicsProcessing.setEqualizerBand(index, gain)
            }
        }

        // Only GtbVerticalSeekBar children get the -12..12 range and the shared listener; any
        // other child of equalizerGroup is left alone.
        for (i in 0 until equalizerGroup.childCount) {
            val seekbar = equalizerGroup.getChildAt(i)
            if (seekbar is GtbVerticalSeekBar) {
                seekbar.max = 12
                seekbar.min = -12
                seekbar.setOnSeekBarChangeListener(listener)
            }
        }
    }

    override fun resetDeviceEqualizer() {
        AsusDynamicsProcessing.stopEqualizer()
    }
    
    /**
     * When the switch is on, starts the processor and applies the whole headset.settings.equalizer
     * profile; otherwise stops it.
     */
    override fun applyEffectToHeadset() {
        // TODO, add check sound effect if is on and if audio wizard is run.
        if(equalizerState.isChecked)
        {
            AsusDynamicsProcessing.startEqualizer()
            AsusDynamicsProcessing.setEqualizerByEQProfile(headset.settings.equalizer)
        }
        else
        {
            AsusDynamicsProcessing.stopEqualizer()
        }
    }
}
