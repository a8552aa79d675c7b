package com.teltario.armourycrate.headsetlib.ui.device.rgo.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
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
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar
import com.teltario.armourycrate.headsetlib.ui.device.rgo.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.ProfileConverter

/**
 * Compound view that inflates rgo_view_equalizer and binds its equalizer switch, profile picker
 * and vertical seek bars to the settings of DevicesActivity.headset. When one of the checked
 * helper packages is installed, it can swap the switch, profile text and list for a description
 * and a launch button.
 */
class EqualizerView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val equalizerState: GtbSwitch
    private val equalizerProfile: TextView
    private val equalizerDescription: TextView
    private val audioWizardButton: Button
    private val equalizerList: FrameLayout
    private val equalizerGroup: ConstraintLayout
    private val horizonLine: View
    private val eqEnd: GtbVerticalSeekBar
    private val eqStart: GtbVerticalSeekBar
    /**
     * singleChoiceIndex is the committed profile's spinner ID, set by load() and by the dialog's
     * OK button; tempIndex holds the pending pick while the dialog is open and is dropped on
     * Cancel.
     */
    var singleChoiceIndex = 0
    var tempIndex = 0
    /**
     * One builder is kept for the view's lifetime; each profile click sets its items and buttons
     * again before create() and show().
     */
    var dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)

    init {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.rgo_view_equalizer, this)

        equalizerState = view.findViewById(R.id.equalizer_state)
        equalizerProfile = view.findViewById(R.id.equalizer_profile)
        equalizerDescription = view.findViewById(R.id.equalizer_description)
        audioWizardButton = view.findViewById(R.id.audio_wizard_btn)
        equalizerList = view.findViewById(R.id.equalizer_list)
        equalizerGroup = view.findViewById(R.id.equalizer_group)
        horizonLine = view.findViewById(R.id.horizon_line)
        eqEnd = view.findViewById(R.id.eq_16k)
        eqStart = view.findViewById(R.id.eq_32)

        // The package check runs before listeners are attached and before the first load(), so
        // visibility is settled before values are bound.
        hideEqualizerIfAudioWizardIsExist()

        registerUiListener()
        load()
    }

    /**
     * Does nothing while DevicesActivity.headset is null. Otherwise it copies the switch state,
     * profile name and band gains into the widgets, dims them to 0.3 alpha when the equalizer is
     * off, and saves the settings.
     */
    fun load() {
        DevicesActivity.headset?.let { headset ->
            with(equalizerState) {
                isChecked = headset.settings.audioProfile.is_equalizer
            }

            singleChoiceIndex = headset.settings.audioProfile.equalizer.spinnerID

            // Effect list
            with(equalizerProfile) {
                text = resources.getString(
                    headset.settings.audioProfile.equalizer.stringId
                )
                isEnabled = equalizerState.isChecked
                alpha = if (equalizerState.isChecked == true) 1.0F else 0.3F
            }

            with(equalizerList) {
                alpha = if (equalizerState.isChecked == true) 1.0F else 0.3F
            }

            // Seekbar
            val eqGains = headset.settings.equalizer

            for (i in 0 until equalizerGroup.childCount) {
                val view = equalizerGroup.getChildAt(i)
                if (view is GtbVerticalSeekBar) {
                    val seekBar: GtbVerticalSeekBar = view
                    // Each seek bar's tag must be a numeric string giving its band index in the
                    // gain array; any other tag makes toInt() throw NumberFormatException.
                    val index = seekBar.tag.toString().toInt()
                    // Gains are scaled to the 0..100 bar range and truncated, e.g. a gain of 0.37
                    // becomes progress 37.
                    seekBar.progress = (0F + eqGains[index] * 100).toInt()
                    // When the equalizer is off, the bars become read-only but keep showing their
                    // stored values.
                    seekBar.isReadOnly = !equalizerState.isChecked
                }
            }

            // Settings are saved on every refresh, including those triggered by the switch and by
            // the profile dialog.
            headset.settings.save()
        }
    }

    private fun registerUiListener() {
        equalizerState.setOnCheckedChangeListener { button, isChecked ->
            equalizerState.setUnclickableFor(1)

            // The new flag is written first so the load() that follows reapplies the enabled
            // state, alpha and read-only state from it.
            DevicesActivity.headset?.settings?.audioProfile?.is_equalizer = isChecked
            load()
        }

        equalizerProfile.setOnClickListener {
            // Entries are listed in enum order, and the chosen position is later passed to
            // fromSpinnerID, so list positions are treated as spinner IDs.
            val adapter = ArrayAdapter(
                context,
                R.layout.control_spinner_item,
                AsusAudio.ValidEqualizerProfiles.entries.toTypedArray().map {
                    resources.getString(it.stringId)
                })

            // Resetting to the committed index means pressing OK without touching the list keeps
            // the current profile.
            tempIndex = singleChoiceIndex
            dialog.setSingleChoiceItems(adapter, singleChoiceIndex) { _, which ->
                tempIndex = which
            }.setPositiveButton(R.string.ok) { dialogInterface, _ ->
                singleChoiceIndex = tempIndex

                // If no profile matches the index, the text and settings stay unchanged, but
                // singleChoiceIndex keeps the new value and the dialog still closes.
                AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)?.let { newProfile ->
                    equalizerProfile.text =
                        resources.getString(newProfile.stringId)

                    DevicesActivity.headset?.settings?.audioProfile?.equalizer = newProfile
                    load()
                }
                dialogInterface.dismiss()
            }.setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                tempIndex = singleChoiceIndex
                dialogInterface.dismiss()
            }.create()

            // show() returns the AlertDialog, so the title and divider colour are applied to the
            // visible dialog; the safe call skips tinting when no divider view is found.
            dialog.show().apply {
                setTitle(resources.getString(R.string.audio_effect_equalizer))
                val dividerId = context.resources.getIdentifier(
                    "android:id/titleDivider",
                    null,
                    null
                )
                findViewById<View>(dividerId)?.setBackgroundColor(
                    ContextCompat.getColor(this@EqualizerView.context, R.color.separator)
                )
            }
        }

        for (i in 0 until equalizerGroup.childCount) {
            val view = equalizerGroup.getChildAt(i)
            if (view is GtbVerticalSeekBar) {
                val seekBar: GtbVerticalSeekBar = view
                // The 0..100 range matches the ×100 mapping in load() and the ÷100 mapping in
                // onStopTrackingTouch.
                seekBar.max = 100
                seekBar.min = 0

                seekBar.setOnSeekBarChangeListener(object : GtbVerticalSeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: GtbVerticalSeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        // Vibrates on every progress change, whether or not fromUser is set.
                        AndroidVibration.oneshotVibrate(context)
                    }

                    override fun onStartTrackingTouch(seekBar: GtbVerticalSeekBar) {}

                    // On release, the band index is read from the tag and the gain from progress,
                    // e.g. 62 becomes 0.62. The gain is stored under the profile that
                    // ProfileConverter derives from audioProfile_2 and the current
                    // singleChoiceIndex. The !! throws if that index matches no profile.
                    override fun onStopTrackingTouch(seekBar: GtbVerticalSeekBar) {
                        val index = seekBar.tag.toString().toInt()
                        val profile =
                            DevicesActivity.headset?.settings?.audioProfile_2?.let { profileSettings ->
                                ProfileConverter.convertProfile(
                                    profileSettings,
                                    AsusAudio.ValidEqualizerProfiles.fromSpinnerID(
                                        singleChoiceIndex
                                    )!!
                                )
                            }

                        val gain = ((0F + seekBar.progress) / 100)
                        DevicesActivity.headset?.let { headset ->
                            Logger.log(
                                true,
                                "EqualizerView",
                                "Set eq: button switch ${headset.settings.eqDbArray.joinToString(",")}"
                            )

                            headset.settings.eqProfileMap[profile]?.set(index, gain)
                            headset.settings.previousEqSettings = headset.settings.eqDbArray
                            headset.settings.save()
                        }
                    }
                })
            }
        }
    }

    // return true if present
    private fun hideEqualizerIfAudioWizardIsExist(): Boolean {
        // The audio wizard package is checked first and the other package only if it is absent.
        // Only the first one found sets the description and button; the result is true if either
        // is installed.
        val packageManager = context.packageManager

        if (checkPackageAudioWizard(packageManager)) {
            return true
        }

        if (checkPackageMaxXAudio(packageManager)) {
            return true
        }

        return false
    }

    private fun checkPackageMaxXAudio(packageManager: PackageManager): Boolean {
        try {
            // API 33 added the PackageInfoFlags overload; older releases use the int-flags
            // overload.
            if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageInfo(
                    "com.teltario.maxxaudio.audiowizard",
                    PackageManager.PackageInfoFlags.of(0L)
                )
            } else {
                packageManager.getPackageInfo("com.teltario.maxxaudio.audiowizard", 0)
            }

            // UI changes happen only after getPackageInfo succeeds. A missing package throws
            // NameNotFoundException, which returns false and leaves the view untouched.
            equalizerDescription.text = context.getString(R.string.audio_wizard_description)
            setPackageStartButton("com.teltario.maxxaudio.audiowizard")
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    private fun checkPackageAudioWizard(packageManager: PackageManager): Boolean {
        try {
            val info: PackageInfo = if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageInfo(
                    "com.teltario.audiowizard",
                    PackageManager.PackageInfoFlags.of(0L)
                )
            } else {
                packageManager.getPackageInfo("com.teltario.audiowizard", 0)
            }

            // Only builds at or above this version code get the launch button. Older builds get
            // just a different description, keep the equalizer controls visible, and still return
            // true.
            if (info.longVersionCode >= 1610100165L) {
                equalizerDescription.text = context.getString(R.string.audio_wizard_description)
                setPackageStartButton("com.teltario.audiowizard")
            } else
                equalizerDescription.text =
                    context.getString(
                        R.string.audio_wizard_low_version_description
                    )

            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    /**
     * Shows the description and launch button and removes the switch, profile text and list from
     * the layout with GONE.
     */
    private fun setPackageStartButton(packageName: String) {
        with(equalizerDescription) {
            visibility = VISIBLE
        }

        with(audioWizardButton) {
            visibility = VISIBLE
        }

        with(equalizerState) {
            visibility = GONE
        }

        with(equalizerProfile) {
            visibility = GONE
        }

        with(equalizerList) {
            visibility = GONE
        }

        audioWizardButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_MAIN)
            // The launch target is assumed to be the package name plus ".MainActivity", e.g.
            // "com.teltario.audiowizard.MainActivity".
            intent.component = ComponentName(
                packageName,
                "$packageName.MainActivity"
            )
            // Any launch failure is caught and only printed, so the click then has no visible
            // effect.
            try {
                context.startActivity(intent)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }
}
