/*
 * Lets the user pick a headset audio profile and reset sound settings to defaults. The constructor
 * shows the stored profile and wires a tap on it to a single-choice dialog whose OK stores the
 * pick. It also wires the reset button to restore the equalizer, audio-profile and channel maps
 * from AsusAudio defaults and save them. Construction and both handlers end in load(), which
 * refreshes four child views and applies the profiles through AudioHelper.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.AudioProfiles

class SoundOptimizationView : SettingsViewBase {
    private val soundOptimizationTitle: TextView = findViewById(R.id.sound_optimization_title)
    private val audioProfile: TextView = findViewById(R.id.audio_profile)
    private val resetBtn: AppCompatButton = findViewById(R.id.reset_btn)
    private var dialog: AlertDialog.Builder =
        AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * Committed selection as a spinner ID; tempIndex holds the pending choice while the dialog is
     * open and only becomes the committed value on OK.
     */
    private var singleChoiceIndex: Int =
        headset.settings.audioProfile_2.spinnerID
    private var tempIndex: Int = singleChoiceIndex
    override fun getResourceId(): Int {
        return R.layout.view_sound_optimization
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The !! throws during construction if the stored spinner ID matches no profile.
        audioProfile.text = resources.getString(AudioProfiles.fromSpinnerID(singleChoiceIndex)!!.stringId)

        load()

        audioProfile.setOnClickListener{
            // Discards any choice left from an earlier cancelled dialog so the list opens on the
            // committed profile.
            tempIndex = singleChoiceIndex
            dialog.setSingleChoiceItems(
                ArrayAdapter(
                    context,
                R.layout.spinner_item,
                AudioProfiles.values().map { audioProfile.resources.getString(it.stringId) }.toList()
            ),
                singleChoiceIndex,
            ) { _, which ->
                tempIndex = which
            }

            dialog.setPositiveButton(R.string.ok) { dialogInterface, _ ->
                singleChoiceIndex = tempIndex
                // If the index matches no profile, nothing is stored or reapplied, although
                // singleChoiceIndex already holds the new value.
                if(AudioProfiles.fromSpinnerID(singleChoiceIndex) != null){
                    audioProfile.text = audioProfile.resources.getString(AudioProfiles.fromSpinnerID(singleChoiceIndex)!!.stringId)
                    headset.settings.audioProfile_2 = AudioProfiles.fromSpinnerID(singleChoiceIndex)!!
                    load()
                }
                dialogInterface.dismiss()
            }.setNegativeButton(R.string.cancel){ dialogInterface, _ ->
                tempIndex = singleChoiceIndex
                dialogInterface.dismiss()
            }

            dialog.create()
            val alertDialog: Dialog = dialog.show()
            alertDialog.setTitle(soundOptimizationTitle.text)
            // Looks up the platform title divider by name; if that ID or view is absent the result
            // is null and recoloring is skipped.
            val alertDialogTitleDivider = alertDialog.findViewById<View>(alertDialog.context.resources.getIdentifier("android:id/titleDivider", null, null))
            alertDialogTitleDivider?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        }

        resetBtn.setOnClickListener{
            // Starts from a fresh map of the default keys, then replaces each value with its
            // copyOf() result instead of the default object itself.
            headset.settings.eqProfileMap = HashMap(AsusAudio.equalizerProfileMap)
            for(entry in headset.settings.eqProfileMap)
                headset.settings.eqProfileMap[entry.key] = AsusAudio.equalizerProfileMap[entry.key]!!.copyOf()
            // Only keys already in audioProfileMap are reset; a key missing from the defaults
            // makes the !! throw.
            for(entry in headset.settings.audioProfileMap)
                headset.settings.audioProfileMap[entry.key] = AsusAudio.getAudioProfileMap()[entry.key]!!.copy()
            headset.settings.channelProfileMap = AsusAudio.channelDirectionMap.copyOf()
            headset.settings.save()
            load()
            Toast.makeText(context, context.getString(R.string.reset),
                Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Child views reload from headset.settings before AudioHelper receives the model with both
     * audioProfile_2 and audioProfile.
     */
    fun load(){
        view.findViewById<EqualizerView>(R.id.equalizer_view).load()
        view.findViewById<BassBoostView>(R.id.bass_boost_view).load()
        view.findViewById<VirtualSurroundSoundView>(R.id.surround_view).load()
        view.findViewById<ChannelVolumeView>(R.id.channel_volume_view).load()
        AudioHelper.setAudioProfile(headset.model, headset.settings.audioProfile_2, headset.settings.audioProfile)
    }

}
