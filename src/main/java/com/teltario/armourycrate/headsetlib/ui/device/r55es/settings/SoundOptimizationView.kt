/*
 * Lets the user pick the headset's audio profile from a single-choice dialog, or reset its
 * equalizer and audio profile maps to defaults, using DevicesActivity.headset. When that headset
 * is null, nothing is written to settings. A confirmed choice and a reset both end in load().
 * load() reloads the equalizer, bass boost, surround and Dirac child views, reapplies the profile
 * through AudioHelper and saves the settings.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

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
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class SoundOptimizationView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val view: View
    private val audioProfile: TextView
    private val resetBtn: AppCompatButton
    private var dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    private var singleChoiceIndex = 0
    /**
     * Row picked in the open dialog but not yet confirmed. OK copies it into singleChoiceIndex,
     * and Cancel drops it.
     */
    private var tempIndex = 0

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.r55es_view_sound_optimization, this)

        audioProfile = this.findViewById(R.id.audio_profile)
        resetBtn = this.findViewById(R.id.reset_btn)

        DevicesActivity.headset?.let {
            singleChoiceIndex = it.settings.audioProfile_2.spinnerID
            audioProfile.text = resources.getString(it.settings.audioProfile_2.stringId)
            AudioHelper.setAudioProfile(it.model, it.settings.audioProfile_2, it.settings.audioProfile)
        }

        audioProfile.setOnClickListener {
            tempIndex = singleChoiceIndex
            // Rows list every AudioProfiles value in enum order, and the checked row is the last
            // confirmed index.
            val adapter = ArrayAdapter(
            context,
                R.layout.control_spinner_item, AsusAudio.AudioProfiles.values().map { it -> resources.getString(it.stringId) })
            // The same builder is reused on every click: each setter replaces the previous click's
            // items and buttons, and show() builds a fresh dialog from it.
            dialog
                .setSingleChoiceItems(
                    adapter,
                    singleChoiceIndex
                ) { _, which ->
                    tempIndex = which
                }
                .setPositiveButton(R.string.ok) { d, _ ->
                    singleChoiceIndex = tempIndex
                    // fromSpinnerID may return null. In that case only singleChoiceIndex changes,
                    // and neither the label nor the settings are updated.
                    val newProfile = AsusAudio.AudioProfiles.fromSpinnerID(singleChoiceIndex)
                    newProfile?.let {
                        audioProfile.text = resources.getString(it.stringId)
                        DevicesActivity.headset?.settings?.run {
                            audioProfile_2 = it
                        }
                        load()
                    }
                    d.dismiss()
                }
                .setNegativeButton(R.string.cancel) { d, _ ->
                    tempIndex = singleChoiceIndex
                    d.dismiss()
                }
                .create()
            dialog.show().apply {
                    this.setTitle(resources.getString(R.string.sound_optimization))
                    // getIdentifier returns 0 when the platform has no titleDivider id. The safe
                    // call below then skips the tint.
                    val titleDividerId: Int = this.context.resources.getIdentifier("android:id/titleDivider", null, null)
                    val titleDivider: View? = this.findViewById(titleDividerId)
                    titleDivider?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
                }
        }
        resetBtn.setOnClickListener {
            DevicesActivity.headset?.let {headset ->
                headset.settings.eqProfileMap = HashMap(com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.r55ESEqualizerProfileMap)
                // The HashMap copy still shares the default value objects, so each entry is
                // replaced by its clone. Writing existing keys during iteration is not a
                // structural change, so the loop is not disturbed.
                for (item in headset.settings.eqProfileMap.entries)
                    headset.settings.eqProfileMap[item.key] = com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
                        .r55ESEqualizerProfileMap[item.key]!!
                        .clone()
                // Only keys already in audioProfileMap are reset, each to a copy of its default
                // entry. A key absent from the defaults makes !! throw.
                for (item in headset.settings.audioProfileMap.entries)
                    headset.settings.audioProfileMap[item.key] = com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
                        .getAudioProfileMap()[item.key]!!
                        .copy()
                headset.settings.save()
                // Makes the child views show the reset maps and reapplies the stored profile.
                load()
                Toast.makeText(context, context.getString(R.string.reset), Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Called after settings change, so the child views and the device audio profile match what is
     * stored.
     */
    fun load() {
        this.view.findViewById<EqualizerView>(R.id.equalizer_view).load()
        this.view.findViewById<BassBoostView>(R.id.bass_boost_view).load()
        this.view.findViewById<VirtualSurroundSoundView>(R.id.surround_view).load()
        this.view.findViewById<DiracView>(R.id.dirac_view).load()
        DevicesActivity.headset?.let {
            AudioHelper.setAudioProfile(it.model, it.settings.audioProfile_2, it.settings.audioProfile)
            it.settings.save()
        }
    }
}
