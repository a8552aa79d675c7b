/*
 * Shows the sound profile spinner and a reset button. It also coordinates the equalizer, bass
 * boost, surround and channel volume panels that sit inside its layout. Picking a profile stores
 * it in `audioProfile_2` and calls `load()`, which reloads each child panel and then applies the
 * profile pair through `AudioHelper`. Reset restores the settings' maps from the `AsusAudio`
 * defaults, saves them and reloads.
 */
package com.teltario.armourycrate.headsetlib.strixtws.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSpinner
import com.teltario.armourycrate.headsetlib.ui.settings.BassBoostView
import com.teltario.armourycrate.headsetlib.ui.settings.ChannelVolumeView
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.teltario.armourycrate.headsetlib.ui.settings.VirtualSurroundSoundView
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class SoundOptimizationView(context: Context, attrs: AttributeSet?)  : SettingsViewBase(context, attrs) {
    override fun getResourceId() = R.layout.st_view_sound_optimization

    private val audioProfile = findViewById<GtbSpinner>(R.id.audio_profile)
    private val resetBtn = findViewById<AppCompatButton>(R.id.reset_btn)

    init {
        audioProfile.entries = AsusAudio.AudioProfiles.values().map { resources.getString(it.stringId) }
        load()

        audioProfile.setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // `!!` throws if the spinner id maps to no profile.
                val profile = AsusAudio.AudioProfiles.fromSpinnerID(id.toInt())!!
                headset.settings.audioProfile_2 = profile
                load()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })

        resetBtn.setOnClickListener {
            // After the map is copied, each value is replaced with its own clone so later edits to
            // the settings do not write into the shared defaults.
            headset.settings.eqProfileMap = HashMap(AsusAudio.equalizerProfileMap)
            headset.settings.eqProfileMap.forEach {
                headset.settings.eqProfileMap[it.key] = AsusAudio.equalizerProfileMap[it.key]?.clone()!!
            }
            // Only keys already in the settings map are reset, and `!!` throws if a default is
            // missing for one of them.
            headset.settings.audioProfileMap.forEach {
                headset.settings.audioProfileMap[it.key] = AsusAudio.getAudioProfileMap()[it.key]?.copy()!!
            }
            headset.settings.channelProfileMap = AsusAudio.channelDirectionMap.clone()
            headset.settings.save()
            load()
            Toast.makeText(context, context.getString(R.string.reset), Toast.LENGTH_SHORT).show()
        }
    }

    fun load() {
        audioProfile.setSelection(headset.settings.audioProfile_2.spinnerID)
        // Child panels reload before `AudioHelper.setAudioProfile`, so their curves are sent
        // before the profile is applied.
        view.findViewById<EqualizerView>(R.id.equalizer_view).load()
        view.findViewById<BassBoostView>(R.id.bass_boost_view).load()
        view.findViewById<VirtualSurroundSoundView>(R.id.surround_view).load()
        view.findViewById<ChannelVolumeView>(R.id.channel_volume_view).load()
        AudioHelper.setAudioProfile(headset.model, headset.settings.audioProfile_2, headset.settings.audioProfile)
    }
}
