/*
 * Shows the headset's selected audio profile, lets the user pick another from a single-choice
 * dialog, and resets the equalizer and audio profile maps to their defaults. Both a confirmed pick
 * and a reset end in load(). load() reloads the equalizer, bass boost and surround child views,
 * applies the profile through AudioHelper and saves the settings. All state lives in the shared
 * DevicesActivity.headset. When it is null, a pick only updates the label and reset does nothing.
 */
package com.teltario.armourycrate.headsetlib.ui.device.rgo.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.ui.device.rgo.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class SoundOptimizationView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs){
    /**
     * One builder is reused for every dialog; each click replaces its items and buttons before
     * showing it.
     */
    private var dialog: AlertDialog.Builder
    /**
     * singleChoiceIndex is the committed choice. tempIndex holds the dialog's pending pick until
     * OK copies it over or Cancel discards it.
     */
    private var singleChoiceIndex: Int
    private var tempIndex: Int
    private val audioProfile: TextView
    private val resetBtn: AppCompatButton
    private val view: View

    init {
        dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
        tempIndex = 0
        singleChoiceIndex = 0
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate( R.layout.rgo_view_sound_optimization, this)
        audioProfile = view.findViewById(R.id.audio_profile)
        resetBtn = view.findViewById(R.id.reset_btn)

        val headset = DevicesActivity.headset
        // Without a headset both indices stay 0 and the label keeps its layout text. With one, the
        // stored profile is also applied to audio right away, without saving.
        if(headset !== null) {
            singleChoiceIndex = headset.settings.audioProfile_2.spinnerID
            tempIndex = singleChoiceIndex
            audioProfile.text = resources.getString(headset.settings.audioProfile_2.stringId)
            AudioHelper.setAudioProfile(headset.model, headset.settings.audioProfile_2, headset.settings.audioProfile)
        }

        audioProfile.setOnClickListener {
            val adapter = ArrayAdapter(context,
                R.layout.control_spinner_item, AsusAudio.AudioProfiles.values().map{ profile -> resources.getString(profile.stringId) })
            tempIndex = singleChoiceIndex
            dialog.setSingleChoiceItems(adapter, singleChoiceIndex) { _, which ->
                tempIndex = which // the index of the selected item
            }
            .setPositiveButton(R.string.ok) { d, _ ->
                singleChoiceIndex = tempIndex
                // The dialog position is looked up as a spinner id. A null result leaves the label
                // and settings unchanged, but the dialog is still dismissed.
                val profile = AsusAudio.AudioProfiles.fromSpinnerID(singleChoiceIndex)
                if (profile !== null) {
                    audioProfile.text = resources.getString(profile.stringId)
                    // With safe calls, a missing headset means only the label changes, and load()
                    // then skips applying and saving.
                    DevicesActivity.headset?.settings?.audioProfile_2 = profile
                    load()
                }
                d.dismiss()
            }
            .setNegativeButton(R.string.cancel) { d, _ ->
                tempIndex = singleChoiceIndex
                d.dismiss()
            }.create()
            val dialog = dialog.show()
            dialog.setTitle(resources.getString(R.string.sound_optimization))

            /* Set title divider color */
            val dividerId: Int = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
            val divider: View? = dialog.findViewById(dividerId)
            divider?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        }

        resetBtn.setOnClickListener {
            // Reset equalizer and audio profiles to defaults
            DevicesActivity.headset?.let {  headset ->
                headset.settings.eqProfileMap = HashMap(AsusAudio.r55ESEqualizerProfileMap)

                for (entry in headset.settings.eqProfileMap.entries) {
                    // Assigning to keys that already exist is not a structural change, so writing
                    // while iterating the entries is allowed.
                    headset.settings.eqProfileMap[entry.key] = AsusAudio.r55ESEqualizerProfileMap[entry.key]?.copyOf()!!
                }

                // Keys come from the stored map, and each must also exist in the default audio
                // profile map, or !! throws.
                for (entry in headset.settings.audioProfileMap.entries) {
                    headset.settings.audioProfileMap[entry.key] = AsusAudio.getAudioProfileMap()[entry.key]?.copy()!!
                }

                // Persist the values
                headset.settings.save()

                // Refresh SoundOptimizationView
                load()

                // Show message
                Toast.makeText(context, context.getString(R.string.reset), Toast.LENGTH_SHORT).show()
            }
        }
    }

    public fun load() {
        // Child views reload first; then the current profile is applied and the settings are
        // saved.
        view.findViewById<EqualizerView>(R.id.equalizer_view).load()
        view.findViewById<BassBoostView>(R.id.bass_boost_view).load()
        view.findViewById<VirtualSurroundSoundView>(R.id.surround_view).load()
        /* Apply the current audio profile and persist settings */
        DevicesActivity.headset?.let {
            AudioHelper.setAudioProfile(it.model, it.settings.audioProfile_2, it.settings.audioProfile)
            it.settings.save()
        }
    }
}
