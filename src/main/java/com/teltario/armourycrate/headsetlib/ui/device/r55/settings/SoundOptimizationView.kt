/*
 * Shows the headset's current audio profile and lets the user pick another from a single-choice
 * dialog, and offers a reset of the stored equalizer and audio profile settings. It reads and
 * writes settings through the shared DevicesActivity.headset and does nothing to settings when
 * that is null. Choosing a profile or resetting calls load, which reloads the equalizer, bass
 * boost and surround child views, applies the profile through AudioHelper and saves the settings.
 * The dialog tracks a committed index and a pending index, so that a cancel rolls back the pending
 * choice.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.settings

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
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class SoundOptimizationView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val view: View
    private val audioProfile: TextView
    /**
     * One builder is kept and given new items and buttons on each click, so every dialog shows the
     * current committed index.
     */
    private var dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * Committed choice, taken from the profile's spinnerID and used as the checked row in the
     * dialog.
     */
    private var singleChoiceIndex = 0
    /**
     * Pending choice, changed on each row tap and copied into singleChoiceIndex only on OK.
     */
    private var tempIndex: Int = 0
    private val resetBtn: AppCompatButton

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.r55_view_sound_optimization, this)
        audioProfile = findViewById(R.id.audio_profile)
        resetBtn = findViewById(R.id.reset_btn)
        val headset = DevicesActivity.headset
        if (headset != null) {
            singleChoiceIndex = headset.settings.audioProfile_2.spinnerID
            audioProfile.text = resources.getString(headset.settings.audioProfile_2.stringId)
            // Applies the stored profile at construction without saving, unlike load.
            AudioHelper.setAudioProfile(headset.model,
                headset.settings.audioProfile_2,
                headset.settings.audioProfile
            )
        }
        audioProfile.setOnClickListener {
            tempIndex = singleChoiceIndex
            val spinnerList = ArrayList<String>()
            // Rows follow the enum's declared order, and a chosen row position is turned back into
            // a profile by fromSpinnerID.
            for (t in AsusAudio.AudioProfiles.values()) {
                spinnerList.add(resources.getString(t.stringId))
            }
            val adapter = ArrayAdapter(context,
                R.layout.control_spinner_item, spinnerList)
            dialog
                .setSingleChoiceItems(adapter, singleChoiceIndex) { _, which ->
                    tempIndex = which
                }
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    singleChoiceIndex = tempIndex
                    val audioProfile = AsusAudio.AudioProfiles.fromSpinnerID(singleChoiceIndex)
                    // If no profile has that spinner ID, only singleChoiceIndex changes; the
                    // label, settings and audio stay as they were.
                    if (audioProfile != null) {
                        this.audioProfile.text = resources.getString(audioProfile.stringId)
                        DevicesActivity.headset?.settings?.audioProfile_2 = audioProfile
                        load()
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    tempIndex = singleChoiceIndex
                    dialog.dismiss()
                }
                .create()
            val dialog = dialog.show()
            dialog.setTitle(resources.getString(R.string.sound_optimization))
            // Looks up the platform title divider by name; when no view is found, the ?. on the
            // next lines skips the colouring.
            val dividerId = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
            val divider = dialog.findViewById<View>(dividerId)
            divider?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        }
        resetBtn.setOnClickListener {
            val headset = DevicesActivity.headset ?: return@setOnClickListener
            // A new HashMap copy of the defaults, so later edits cannot add or remove keys in the
            // shared default map.
            headset.settings.eqProfileMap = HashMap(AsusAudio.r55ESEqualizerProfileMap)
            // Each value is replaced with a clone so the headset never edits the default profiles
            // themselves; only existing keys are overwritten, so the map does not change size
            // while it is iterated.
            for (entry in headset.settings.eqProfileMap.entries) {
                headset.settings.eqProfileMap.put(
                    entry.key,
                    AsusAudio.r55ESEqualizerProfileMap[entry.key]?.clone()!!
                )
            }
            // Keeps the headset's own keys and puts a copy of the matching default on each; a key
            // with no default makes !! throw.
            for (entry in headset.settings.audioProfileMap.entries) {
                headset.settings.audioProfileMap.put(
                    entry.key,
                    AsusAudio.getAudioProfileMap()[entry.key]?.copy()!!
                )
            }
            headset.settings.save()
            load()
            Toast.makeText(context, context.getString(R.string.reset), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Child views reload even without a headset; only applying and saving the profile need one.
     */
    fun load() {
        view.findViewById<EqualizerView>(R.id.equalizer_view).load()
        view.findViewById<BassBoostView>(R.id.bass_boost_view).load()
        view.findViewById<VirtualSurroundSoundView>(R.id.surround_view).load()
        val headset = DevicesActivity.headset ?: return
        AudioHelper.setAudioProfile(
            headset.model,
            headset.settings.audioProfile_2,
            headset.settings.audioProfile
        )
        headset.settings.save()
    }
}
