/*
 * Shows the headset equalizer as a switch, a profile picker and a group of vertical seek bars.
 * Every change is pushed to the headset over GtbGaiaInterface and saved in the
 * DevicesActivity.headset settings. Construction first checks for either of two companion audio
 * apps. When one is installed, the view sends ten gains of 50, skips load(), and may replace the
 * controls with a launch button. Otherwise load() copies the stored settings into the controls and
 * resends the switch state and gains. The switch and the profile dialog write settings and then
 * call load() again, while each seek bar sends only its own band when a drag ends.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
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
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.ProfileConverter
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus

class EqualizerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * A single builder is reused for every profile dialog; each click re-sets its items and
     * buttons before show() builds a new dialog from it.
     */
    var dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * Holds the row picked in the open dialog until OK commits it to singleChoiceIndex; Cancel
     * resets it.
     */
    var tempIndex: Int = 0
    /**
     * Spinner ID of the active profile, set by load() and by OK; seek bar drags use it to choose
     * the profile map key.
     */
    var singleChoiceIndex: Int = 0

    private val equalizerState: GtbSwitch
    private val equalizerProfile: TextView
    private val equalizerDescription: TextView
    private val audioWizardButton: Button
    private val equalizerList: FrameLayout
    private val equalizerGroup: ConstraintLayout
    private val horizonLine: View

    private val eqEnd: GtbVerticalSeekBar
    private val eqStart: GtbVerticalSeekBar

    init{
        val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.r55es_view_equalizer, this)

        equalizerState = view.findViewById(R.id.equalizer_state)
        equalizerProfile = view.findViewById(R.id.equalizer_profile)
        equalizerDescription = view.findViewById(R.id.equalizer_description)
        audioWizardButton = view.findViewById(R.id.audio_wizard_btn)
        equalizerList = view.findViewById(R.id.equalizer_list)
        equalizerGroup = view.findViewById(R.id.equalizer_group)
        horizonLine = view.findViewById(R.id.horizon_line)
        eqEnd = view.findViewById(R.id.eq_16k)
        eqStart = view.findViewById(R.id.eq_32)

        //use to disable equalizer for AudioWizard
        val audioWizardExists = hideEqualizerIfAudioWizardIsExist()
        // When a companion app is present, each of the ten bands is set to 50 here and load() is
        // skipped, so stored gains are not sent.
        if (audioWizardExists) {
            val dbArray = DoubleArray(10)
            dbArray.fill(50.0)
            val byteArray = ByteArray(10)
            for (i in 0 until byteArray.size) {
                byteArray[i] = dbArray[i].toInt().toByte()
            }
            GtbGaiaInterface.setEqGainsRequest(context, byteArray)
        }

        // Listeners are attached whether or not a companion app exists, so the seek bars get their
        // 0..100 range in both cases.
        registerUiListener()
        if (!audioWizardExists) {
            load()
        }
    }

    /**
     * Copies DevicesActivity.headset settings into the controls and resends them to the headset,
     * so it runs after every switch toggle or profile choice; with no headset it does nothing. The
     * switch is updated first and every later step reads isChecked from it, and settings are saved
     * at the end.
     */
    fun load() {
        val headset = DevicesActivity.headset
        if (headset != null) {
            equalizerState.isChecked = headset.settings.audioProfile.is_equalizer
            singleChoiceIndex = headset.settings.audioProfile.equalizer.spinnerID
            equalizerProfile.text = resources.getString(headset.settings.audioProfile.equalizer.stringId)
            // While the equalizer is off, the profile label is disabled and both it and the band
            // list are dimmed to 0.3 alpha.
            equalizerProfile.isEnabled = equalizerState.isChecked
            equalizerProfile.alpha = if (equalizerState.isChecked) 1f else 0.3f
            if (!equalizerState.isChecked) {
                equalizerList.alpha = 0.3f;
            } else {
                equalizerList.alpha = 1f;
            }

            val eqGains = headset.settings.equalizer
            for (i in 0 until equalizerGroup.childCount) {
                val view = equalizerGroup.getChildAt(i)
                if (view is GtbVerticalSeekBar) {
                    // Each seek bar's tag is its band index into the stored gains, which are
                    // fractions scaled to 0..100; a stored 0.25 becomes progress 25. Bars are
                    // read-only while the equalizer is off.
                    view.progress = (0f + eqGains[view.tag.toString().toInt()] * 100).toInt()
                    view.isReadOnly = !equalizerState.isChecked
                }
            }
            if (equalizerState.isChecked) {
                // The on switch is sent before the gains. Each stored gain is scaled by 100 and
                // truncated into a byte, so 0.25 is sent as 25.
                GtbGaiaInterface.setEqSwitchRequest(context, EQStatus.ON)
                headset.let { d ->
                    headset.settings.equalizer.apply {
                        val byteArray = ByteArray(size)
                        for (i in 0 until this.size) {
                            byteArray[i] = (this[i] * 100).toInt().toByte()
                        }
                        GtbGaiaInterface.setEqGainsRequest(context, byteArray)
                        d.settings.previousEqSettings = d.settings.eqDbArray
                    }
                }

            } else {
                // Turning off sends the off switch, then ten gains of 50, and records those same
                // 50.0 values as previousEqSettings.
                GtbGaiaInterface.setEqSwitchRequest(context, EQStatus.OFF)
                val dbArray = DoubleArray(10)
                dbArray.fill(50.0)
                val byteArray = ByteArray(10)
                for (i in 0 until byteArray.size) {
                    byteArray[i] = dbArray[i].toInt().toByte()
                }
                GtbGaiaInterface.setEqGainsRequest(context, byteArray)
                headset.settings.previousEqSettings = dbArray
            }

            // Settings are saved in both the on and off branches.
            headset.settings.save()
        }
    }

    private fun registerUiListener() {
        // A toggle stores is_equalizer and lets load() push the new state; with no headset, the ?.
        // chain skips the write and load() does nothing.
        equalizerState.setOnCheckedChangeListener { _, isChecked ->
            equalizerState.setUnclickableFor(1)
            DevicesActivity.headset?.settings?.audioProfile?.is_equalizer = isChecked
            load()
        }

        equalizerProfile.setOnClickListener { v ->
            val customAdapter = ArrayAdapter(context, R.layout.control_spinner_item, AsusAudio.ValidEqualizerProfiles.values().map{resources.getString(it.stringId)})
            // Each opening starts the pending pick at the committed index, so a pick cancelled
            // earlier is not shown.
            tempIndex = singleChoiceIndex
            dialog.setSingleChoiceItems(customAdapter, singleChoiceIndex) { dialog, which ->
                tempIndex = which
            }.setPositiveButton(R.string.ok) { dialog, _ ->
                singleChoiceIndex = tempIndex
                // OK commits the pick and maps it back to a profile. If fromSpinnerID finds none,
                // the label and settings stay unchanged while singleChoiceIndex keeps the new
                // value, and the dialog still closes.
                val profile = AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)
                if (profile != null) {
                    equalizerProfile.text = resources.getString(profile.stringId)
                    DevicesActivity.headset?.settings?.audioProfile?.equalizer = profile
                    load()
                }
                dialog.dismiss()
            }.setNegativeButton(R.string.cancel) { dialog, _ ->
                tempIndex = singleChoiceIndex
                dialog.dismiss()
            }.create()

            // show() creates and displays the dialog from the builder; the title is then set on
            // the built dialog.
            val builtDialog: Dialog = dialog.show()
            builtDialog.setTitle(resources.getString(R.string.audio_effect_equalizer))
            // The title divider is looked up by its framework resource name; when it is not found,
            // the null check leaves the color untouched.
            val divider: View? =
                    builtDialog.findViewById<View>(builtDialog.context.resources.getIdentifier("android:id/titleDivider", null, null))
            divider?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        }

        for (i in 0 until equalizerGroup.childCount) {
            val view = equalizerGroup.getChildAt(i)
            if (view is GtbVerticalSeekBar) {
                // Every bar gets a 0..100 range, matching the scale-by-100 used when reading and
                // sending gains.
                view.max = 100
                view.min = 0

                view.mOnSeekBarChangeListener = object : GtbVerticalSeekBar.OnSeekBarChangeListener{
                    override fun onStartTrackingTouch(seekBar: GtbVerticalSeekBar) {
                        //do nothing
                    }

                    override fun onProgressChanged(
                            seekBar: GtbVerticalSeekBar,
                            progress: Int,
                            fromUser: Boolean
                    ) {
                        // Vibrates on every progress step, whether it comes from touch or from
                        // load(), since fromUser is not checked.
                        AndroidVibration.oneshotVibrate(context)
                    }

                    override fun onStopTrackingTouch(seekBar: GtbVerticalSeekBar) {
                        // Only the released bar's band is sent, using its tag as the band index.
                        val tag = seekBar.tag.toString().toInt()
                        val headset = DevicesActivity.headset
                        var profileKey: AsusAudio.EqDataProfiles? = null
                        val settings = headset?.settings
                        val audioProfile = settings?.audioProfile_2
                        // profileKey is derived only when headset, settings and audioProfile_2 all
                        // exist; otherwise it stays null.
                        if (headset != null && settings != null && audioProfile != null) {
                            val equalizerProfile =
                                    AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)
                            profileKey = ProfileConverter.convertProfile(audioProfile, equalizerProfile!!)
                        }
                        // Progress is turned back into a fraction for storage and scaled again for
                        // sending; progress 25 stores 0.25f and sends 25.
                        val converted: Float = (0f + seekBar.progress) / 100f
                        val device = DevicesActivity.headset
                        device?.let { d ->
                            GtbGaiaInterface.setEqGainRequest(
                                    context,
                                    tag,
                                    (converted * 100).toInt()
                            )
                            // The fraction goes into the per-profile array only when eqProfileMap
                            // has an entry for profileKey; the band gain has already been sent
                            // either way.
                            d.settings.eqProfileMap[profileKey]?.let { floatArr ->
                                floatArr[tag] = converted
                            }
                            // Every drag end updates previousEqSettings and saves.
                            d.settings.previousEqSettings = d.settings.eqDbArray
                            d.settings.save()
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries the com.teltario.audiowizard package first and checks the maxxaudio package only when
     * that one is missing. Finding either makes init send gains of 50 and skip load(). Each check
     * also sets the description and may swap in the launch button.
     */
    private fun hideEqualizerIfAudioWizardIsExist(): Boolean {
        // check Audio Wizard App exist
        if (checkPackageAudioWizard(context.packageManager)) {
            return true
        }
        if (checkPackageMaxXAudio(context.packageManager)) {
            return true
        }

        // Audio Wizard App not found
        return false
    }

    private fun checkPackageMaxXAudio(pm: PackageManager): Boolean {
        try {
            // API 33 and up use the PackageInfoFlags overload, older releases the int-flags one; a
            // missing package throws NameNotFoundException, which is caught to return false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo("com.teltario.maxxaudio.audiowizard", PackageManager.PackageInfoFlags.of(0))
            } else {
                pm.getPackageInfo("com.teltario.maxxaudio.audiowizard", 0)
            }
            // This package gets the launch button whatever its version.
            equalizerDescription.text = context.getString(R.string.audio_wizard_description)
            setPackageStartButton("com.teltario.maxxaudio.audiowizard")
            return true;
        } catch (e: PackageManager.NameNotFoundException) {
            //do nothing
        }
        return false
    }

    private fun checkPackageAudioWizard(pm: PackageManager): Boolean {
        try {
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo("com.teltario.audiowizard", PackageManager.PackageInfoFlags.of(0))!!
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo("com.teltario.audiowizard", 0)!!
            }
            // Versions at or above the threshold get the launch button. Lower ones only change the
            // description and leave the equalizer controls visible, yet the method still returns
            // true, so init skips load().
            if (info.longVersionCode >= 1610100165) {
                equalizerDescription.text = context.getString(R.string.audio_wizard_description)
                setPackageStartButton("com.teltario.audiowizard")
            } else {
                equalizerDescription.text = context.getString(R.string.audio_wizard_low_version_description)
            }
            return true;
        } catch (e: PackageManager.NameNotFoundException) {
            //do nothing
        }
        return false
    }

    /**
     * Swaps the equalizer controls for the description and a button that starts pkg.MainActivity
     * by explicit component.
     */
    private fun setPackageStartButton(pkg: String) {
        equalizerDescription.visibility = View.VISIBLE
        audioWizardButton.visibility = View.VISIBLE
        equalizerState.visibility = View.GONE
        equalizerProfile.visibility = View.GONE
        equalizerList.visibility = View.GONE

        audioWizardButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.component = ComponentName(pkg, "$pkg.MainActivity")
            // A failed launch, such as a missing activity, is printed and not rethrown.
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
