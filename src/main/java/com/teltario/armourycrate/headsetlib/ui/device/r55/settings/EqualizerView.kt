/*
 * A LinearLayout that shows the headset equalizer: an on/off switch, a profile picker dialog and
 * vertical seek bars for the bands. If a companion audio app is installed, it shows a description
 * and a launch button instead. The constructor inflates the layout, checks for the companion
 * packages, wires the listeners and then calls load(). load() copies DevicesActivity.headset's
 * stored audio profile into the controls and pushes the effect to the headset. The switch and the
 * profile dialog change the stored profile and call load() again. Releasing a seek bar writes one
 * band and resends the dB array. While attached, the view observes BeeProHelper, and a state-0
 * notification resends the current effect.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.settings

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.gtbstudio.GObserver
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.ProfileConverter

class EqualizerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    GObserver {
    /**
     * singleChoiceIndex is the list position of the profile that has been committed. tempIndex
     * holds the dialog's pending pick and is copied over only when OK is pressed.
     */
    var singleChoiceIndex = 0
    var tempIndex = 0
    /**
     * The same builder is reconfigured on every profile click, so each setter call replaces what
     * the previous click set on it.
     */
    var dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)

    private val equalizerState:GtbSwitch
    private val equalizerProfile: TextView
    private val equalizerDescription: TextView
    private val audioWizardButton:Button
    private val equalizerList:FrameLayout
    private val equalizerGroup: ConstraintLayout
    private val horizonLine: View
    private val eqEnd: GtbVerticalSeekBar
    private val eqStart: GtbVerticalSeekBar

    init {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = vi.inflate(R.layout.r55_view_equalizer, this)
        equalizerState = view.findViewById(R.id.equalizer_state)
        equalizerProfile = view.findViewById(R.id.equalizer_profile)
        equalizerDescription = view.findViewById(R.id.equalizer_description)
        audioWizardButton = view.findViewById(R.id.audio_wizard_btn)
        equalizerList = view.findViewById(R.id.equalizer_list)
        equalizerGroup = view.findViewById(R.id.equalizer_group)
        horizonLine = view.findViewById(R.id.horizon_line)
        eqEnd = view.findViewById(R.id.eq_16k)
        eqStart = view.findViewById(R.id.eq_32)

        //hide equalizer component (toggle button, profile, seek bar) when audio wizard is exists and show the button to launch audio wizard
        hideEqualizerIfAudioWizardIsExist()

        // Listeners are registered before load(), so every seek bar already has the 0..100 range
        // when load() assigns its progress.
        registerUiListener()
        load()
    }

    /**
     * The observer is tied to window attachment, so BeeProHelper notifications reach this view
     * only while it is on screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BeeProHelper.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        BeeProHelper.removeObserver(this)
    }

    /**
     * Only state 0 resends the effect; other states and msg are ignored.
     */
    override fun somethingDone(state: Int, msg: String) {
        when (state) {
            0 -> applyEffectToHeadset()
            else -> return
        }
    }

    fun load() {
        DevicesActivity.headset?.let {
            // Precondition: when a headset is present, settings.audioProfile must be non-null, or
            // the !! throws.
            equalizerState.isChecked = it.settings.audioProfile!!.is_equalizer
            singleChoiceIndex = it.settings.audioProfile!!.equalizer.spinnerID
            equalizerProfile.text = this.resources.getString(it.settings.audioProfile!!.equalizer.stringId)
            equalizerProfile.isEnabled = equalizerState.isChecked
            // Disabled controls are dimmed to 30% opacity, and the seek bars are made read-only
            // below.
            equalizerProfile.alpha = if(equalizerState.isChecked) 1f else 0.3f
            equalizerList.setAlpha(if(!equalizerState.isChecked) 0.3f else 1f)

            val eqArray = it.settings.equalizer
            for (i in 0 until equalizerGroup.childCount) {
                val view = equalizerGroup.getChildAt(i)
                if (view is GtbVerticalSeekBar) {
                    // Each bar's tag is its band index into settings.equalizer and must parse as
                    // an Int. The stored fraction is scaled by 100 and truncated. For example,
                    // 0.375 becomes 37.5 and then progress 37.
                    view.progress = (0 + eqArray[view.tag.toString().toInt()].times(100)).toInt()
                    view.isReadOnly = !equalizerState.isChecked
                }
            }
        }

        // This runs even with no headset; applyEffectToHeadset() then does nothing.
        applyEffectToHeadset()
    }

    /**
     * With the switch on, the stored eqDbArray is sent to the headset. With it off, a flat array
     * is sent instead. In both cases the sent array is recorded as previousEqSettings and the
     * settings are saved.
     */
    private fun applyEffectToHeadset() {
        DevicesActivity.headset?.let { headset ->
            if (equalizerState.isChecked) {
                headset.settings.let {
                    Logger.log(true, TAG, "Set eq: apply eq when starting ${it.eqDbArray.joinToString(",")}")
                    BeeProHelper.saveParams(it.eqDbArray)
                    it.previousEqSettings = it.eqDbArray
                }
            } else {
                // Ten zero values flatten every band while the equalizer is off.
                val emptyEq = DoubleArray(10) { 0.0 }
                headset.settings.let {
                    Logger.log(true, TAG, "Set eq: apply eq when starting ${emptyEq.joinToString(",")}")
                    BeeProHelper.saveParams(emptyEq)
                    it.previousEqSettings = emptyEq
                }
            }
            headset.settings?.save()
        }
    }

    private fun registerUiListener() {
        this.also {
            equalizerState.setOnCheckedChangeListener { _, isChecked ->
                equalizerState.setUnclickableFor(1L)
                // The new switch state is written into the stored profile first, because load()
                // reads it back from there to set the enable and dim states and to decide what to
                // send.
                DevicesActivity.headset?.settings?.audioProfile?.let { audioProfile -> audioProfile.is_equalizer = isChecked }
                it.load()
            }

            equalizerProfile.setOnClickListener {
                // Resetting to the committed index discards a pick left over from a dialog that
                // was closed without OK.
                tempIndex = singleChoiceIndex
                // Dialog position i is later passed to fromSpinnerID. The order of
                // ValidEqualizerProfiles.values() must therefore match the spinnerID values.
                val adapter = ArrayAdapter(
                    context,
                    R.layout.control_spinner_item,
                    AsusAudio.ValidEqualizerProfiles.values().map { profile -> this.resources.getString(profile.stringId) })
                dialog
                    .setSingleChoiceItems(
                        adapter,
                        singleChoiceIndex
                    ) { _: DialogInterface?, i: Int ->
                        tempIndex = i
                    }
                    .setPositiveButton(
                        R.string.ok
                    ) { dialog: DialogInterface, _: Int ->
                        singleChoiceIndex = tempIndex

                        // If fromSpinnerID finds no profile, the label and the stored profile are
                        // left unchanged.
                        AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)?.let { eqProfile ->
                            equalizerProfile.text = this.resources.getString(eqProfile.stringId)
                            DevicesActivity.headset?.settings?.audioProfile?.let { audioProfile -> audioProfile.equalizer = eqProfile }
                            // load() re-reads spinnerID and the band values from the stored
                            // profile and resends the effect.
                            load()
                        }
                        dialog.dismiss()
                    }
                    .setNegativeButton(
                        R.string.cancel
                    ) { dialog: DialogInterface, _: Int ->
                        tempIndex = singleChoiceIndex
                        dialog.dismiss()
                    }.create()
                // show() returns the created dialog, and its title is set after showing. The title
                // divider is looked up by its resource name, and the ?. skips the color when no
                // such view is found.
                dialog.show().run {
                    this.setTitle(this@EqualizerView.resources.getString(R.string.audio_effect_equalizer))
                    findViewById<View>(
                        this.context.resources.getIdentifier(
                            "android:id/titleDivider",
                            null,
                            null
                        )
                    )?.setBackgroundColor(ContextCompat.getColor(this@EqualizerView.context, R.color.separator))
                }
            }


            for (i in 0 until equalizerGroup.childCount) {
                val view = equalizerGroup.getChildAt(i)
                if (view is GtbVerticalSeekBar) {
                    // A 0..100 range lets progress/100 map to a stored fraction from 0.0 to 1.0.
                    view.max = 100
                    view.min = 0
                    view.setOnSeekBarChangeListener(object:GtbVerticalSeekBar.OnSeekBarChangeListener{
                        override fun onProgressChanged(
                            seekBar: GtbVerticalSeekBar,
                            progress: Int,
                            fromUser: Boolean
                        ) {
                            // fromUser is not checked, so any progress change vibrates.
                            AndroidVibration.oneshotVibrate(context)
                        }

                        override fun onStartTrackingTouch(seekBar: GtbVerticalSeekBar) {}

                        // The band is stored and sent only when the finger is lifted, not on each
                        // progress step.
                        override fun onStopTrackingTouch(seekBar: GtbVerticalSeekBar) {
                            val position = seekBar.tag.toString().toInt()

                            // The profile-map key is built by converting audioProfile_2 with the
                            // currently selected profile. The !! throws if singleChoiceIndex
                            // matches no profile.
                            val eqDataProfile = DevicesActivity.headset?.settings?.audioProfile_2?.let {
                                ProfileConverter.convertProfile(
                                    it, AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)!!)
                            }

                            // For example, progress 65 gives 65 / 100 = 0.65.
                            val value = (0 + seekBar.progress.toFloat()) / 100f
                            DevicesActivity.headset?.let { headset ->
                                headset?.settings?.let {
                                    // The moved band is written into the profile map before the
                                    // headset gets the current dB array.
                                    // The map is keyed by the converted profile; when
                                    // audioProfile_2 is null or the profile has no entry, the new
                                    // value is dropped.
                                    val eqValues = headset.settings.eqProfileMap[eqDataProfile]
                                    if (eqValues != null) {
                                        eqValues[position] = value
                                    }
                                    Logger.log(true, TAG, "Set eq: button switch ${it.eqDbArray.joinToString(",")}")
                                    BeeProHelper.saveParams(it.eqDbArray)
                                    it.previousEqSettings = it.eqDbArray
                                    headset.settings?.save()
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * The AudioWizard package is checked first; the other package is checked only when AudioWizard
     * is not installed.
     */
    private fun hideEqualizerIfAudioWizardIsExist():Boolean{
        if(checkPackageAudioWizard(context.packageManager)){
            return true
        }
        if(checkPackageMaxXAudio(context.packageManager)){
            return true
        }
        return false
    }


    private fun checkPackageMaxXAudio(packageManager: PackageManager):Boolean {
        try {
            // From API 33, getPackageInfo takes PackageInfoFlags; older levels use the int-flag
            // overload.
            if(Build.VERSION.SDK_INT >= 33)
                packageManager.getPackageInfo("com.teltario.maxxaudio.audiowizard", PackageManager.PackageInfoFlags.of(0L))
            else
                packageManager.getPackageInfo("com.teltario.maxxaudio.audiowizard", 0)
            // Any installed version of this package swaps the equalizer UI for the launch button.
            equalizerDescription.text = context.getString(R.string.audio_wizard_description)
            setPackageStartButton("com.teltario.maxxaudio.audiowizard")
            return true
        } catch (e: PackageManager.NameNotFoundException) { }

        return false
    }

    private fun checkPackageAudioWizard(packageManager: PackageManager):Boolean {
        try {
            var info = if(Build.VERSION.SDK_INT >= 33)
                packageManager.getPackageInfo("com.teltario.audiowizard", PackageManager.PackageInfoFlags.of(0L))
            else
                packageManager.getPackageInfo("com.teltario.audiowizard", 0)
            // At or above this version code, the launch button replaces the equalizer UI. Below
            // it, only the description text changes, and the equalizer controls stay visible
            // without a launch button.
            if(info.getLongVersionCode() >= 1610100165L){
                equalizerDescription.text = context.getString(R.string.audio_wizard_description)
                setPackageStartButton("com.teltario.audiowizard")
            }else{
                equalizerDescription.text = context.getString(R.string.audio_wizard_low_version_description)
            }
            // True is returned for low versions too, so the other package is not checked.
            return true
        } catch (e: PackageManager.NameNotFoundException) { }

        return false
    }

    /**
     * Shows the description and button, and hides the switch, the profile label and the band list.
     */
    private fun setPackageStartButton(packageName:String){
        equalizerDescription.visibility = VISIBLE
        audioWizardButton.visibility = VISIBLE
        equalizerState.visibility = GONE
        equalizerProfile.visibility = GONE
        equalizerList.visibility = GONE
        audioWizardButton.setOnClickListener {
            var intent = Intent(Intent.ACTION_MAIN)
            // The activity is named explicitly as packageName + ".MainActivity", for example
            // com.teltario.audiowizard.MainActivity.
            intent.component = ComponentName(packageName, "${packageName}.MainActivity")
            try {
                context.startActivity(intent)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    companion object{
        /**
         * Tag used for Logger output from this view.
         */
        private const val TAG = "EqualizerView"
    }
}
