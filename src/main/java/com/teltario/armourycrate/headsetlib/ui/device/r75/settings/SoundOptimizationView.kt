/*
 * Hosts the R75 sound settings: equalizer, bass boost, surround and channel volume child views,
 * plus an audio-profile picker and a reset button. load() makes each child view reload and then
 * applies the audio profile pair from the headset settings through AudioHelper. It runs on
 * construction, after a profile is chosen and after a reset. In the picker, taps only move
 * singleChoiceIndex until OK stores the profile in the settings. Reset writes the default maps
 * into the settings and saves them before reloading.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.settings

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
import com.teltario.armourycrate.headsetlib.ui.settings.BassBoostView
import com.teltario.armourycrate.headsetlib.ui.settings.ChannelVolumeView
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.teltario.armourycrate.headsetlib.ui.settings.VirtualSurroundSoundView
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

internal class SoundOptimizationView (context: Context, attrs: AttributeSet?) : SettingsViewBase(context, attrs)
{
    private val soundOptimizationTitle : TextView = findViewById(R.id.sound_optimization_title)
    private val audioProfile : TextView = findViewById(R.id.audio_profile)
    private val resetBtn : AppCompatButton = findViewById(R.id.reset_btn)
    private var dialog : AlertDialog.Builder = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * This serves as the dialog's checked row and as the fromSpinnerID argument, so a spinnerID is
     * treated as a position in AudioProfiles.values().
     */
    private var singleChoiceIndex : Int = headset.settings.audioProfile_2.spinnerID

    override fun getResourceId() = R.layout.r75_view_sound_optimization

    fun load()
    {
        view.findViewById<EqualizerView>(R.id.equalizer_view).load()
        view.findViewById<BassBoostView>(R.id.bass_boost_view).load()
        view.findViewById<VirtualSurroundSoundView>(R.id.surround_view).load()
        view.findViewById<ChannelVolumeView>(R.id.channel_volume_view).load()
        AudioHelper.setAudioProfile(
            headset.settings.audioProfile_2,
            headset.settings.audioProfile
        )
    }

    init {
        // The !! throws at construction if the index matches no AudioProfiles entry.
        audioProfile.text = resources.getString(AsusAudio.AudioProfiles.fromSpinnerID(singleChoiceIndex)!!.stringId)
        load()
        audioProfile.setOnClickListener {
            dialog.setSingleChoiceItems(
                ArrayAdapter(
                    context,
                    R.layout.spinner_item,
                    AsusAudio.AudioProfiles.values().map {
                        audioProfile.resources.getString(it.stringId)
                    }),
                singleChoiceIndex
            ) { _, which ->
                singleChoiceIndex = which
            }.setPositiveButton(R.string.ok) { dialog, _ ->
                run {
                    // With no matching profile, nothing changes except that the dialog closes.
                    AsusAudio.AudioProfiles.fromSpinnerID(singleChoiceIndex)?.run {
                        audioProfile.text = audioProfile.resources.getString(stringId)
                        headset.settings.audioProfile = this
                        load()
                    }
                    dialog.dismiss()
                }
            }.setNegativeButton(R.string.cancel, null)
            dialog.create()
            // Tint the title divider of the shown dialog
            (dialog.show().apply {
                setTitle(soundOptimizationTitle.text)
            }.findViewById<View>(
                context.resources.getIdentifier("android:id/titleDivider", null, null)
            ))?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        }

        // Restore the default equalizer, audio profile and channel settings
        resetBtn.setOnClickListener {
            // HashMap(...) copies only the references, so the loop below replaces each value with
            // its clone() to keep later edits out of the default map.
            headset.settings.eqProfileMap = HashMap(AsusAudio.equalizerProfileMap)
            headset.settings.eqProfileMap.apply {
                for (entry in this) {
                    this[entry.key] = AsusAudio.equalizerProfileMap[entry.key]!!.clone()
                }
            }
            // Only keys already in the settings map are reset, and default keys missing from it
            // are not added; a settings key absent from the defaults makes !! throw.
            headset.settings.audioProfileMap.apply {
                for (entry in this) {
                    this[entry.key] = AsusAudio.audioProfileMap[entry.key]!!.copy()
                }
            }
            headset.settings.channelProfileMap = AsusAudio.channelDirectionMap.clone()
            // Saving first persists the defaults; load() then refreshes the child views and
            // reapplies the audio profile.
            headset.settings.save()
            load()
            Toast.makeText(context, context.getString(R.string.reset), Toast.LENGTH_SHORT).show()
        }
    }
}
