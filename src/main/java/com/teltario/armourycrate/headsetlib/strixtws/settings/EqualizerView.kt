/*
 * Drives the headset equalizer panel: a switch, a preset spinner and a row of vertical band
 * sliders, all read from and written back to `headset.settings`. Each switch or preset change
 * writes settings and calls `load()`, which redraws the controls and sends the current curve to
 * the headset through `BeeProHelper`. A finished slider drag stores a 0..1 gain in the profile map
 * and sends it if the equalizer is on. An installed AudioWizard package hides the controls and
 * shows a launch button. The view stays registered with `BeeProHelper` while attached, and
 * re-sends its curve on observer state 0.
 */
package com.teltario.armourycrate.headsetlib.strixtws.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.gtbstudio.GObserver
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.helper.ProfileConverter
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSpinner
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class EqualizerView(context: Context, attrs: AttributeSet?) : SettingsViewBase(context, attrs), GObserver {
    override fun getResourceId() = R.layout.view_equalizer

    private val equalizerState = findViewById<Switch>(R.id.equalizer_state)
    private val equalizerProfile = findViewById<GtbSpinner>(R.id.equalizer_profile)
    private val equalizerGroup = findViewById<ConstraintLayout>(R.id.eq_group)
    private val equalizerList = findViewById<FrameLayout>(R.id.eq_list)
    private val eq16k = findViewById<GtbVerticalSeekBar>(R.id.eq_16k)
    private val eq32 = findViewById<GtbVerticalSeekBar>(R.id.eq_32)
    private val horizonLine = findViewById<View>(R.id.horizon_line)
    private val audioWizardButton: Button = findViewById(R.id.audiowizard_btn)
    private val equalizerDescription = findViewById<TextView>(R.id.equalizer_discription)
    private var audioWizard_packageName = ""
    private var audioWizard_activityPath = ""

    init {
        // Runs before anything else so the AudioWizard check can hide the controls before the
        // first load.
        hideEqualizerIfAudioWizardIsExist()
        BeeProHelper.addObserver(this)
        // Entries are filled before `load()` so that `setSelection` has items to select.
        equalizerProfile.entries = AsusAudio.ValidEqualizerProfiles.values().map { resources.getString(it.stringId) }

        load()

        // This listener is attached after the first `load()`, so setting the initial checked state
        // does not trigger it.
        equalizerState.setOnCheckedChangeListener { _, isChecked ->
            headset.settings.audioProfile.is_equalizer = isChecked
            load()
        }

        equalizerProfile.setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner item id is taken as the profile's spinner ID; `!!` throws if no
                // profile matches it.
                val profile = AsusAudio.ValidEqualizerProfiles.fromSpinnerID(id.toInt())!!
                headset.settings.audioProfile.equalizer = profile
                load()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })

        val seekBarChangeListener = object: GtbVerticalSeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: GtbVerticalSeekBar) {
            }
            override fun onProgressChanged(seekBar: GtbVerticalSeekBar, progress: Int, fromUser: Boolean) {
                // Gives a short vibration on every step the slider moves, not only on release.
                AndroidVibration.oneshotVibrate(context, 30L)
            }
            override fun onStopTrackingTouch(seekBar: GtbVerticalSeekBar) {
                // Each slider's tag holds its band index into the gain arrays.
                val index = seekBar.tag.toString().toInt()
                val profile = AsusAudio.ValidEqualizerProfiles.fromSpinnerID(equalizerProfile.selectedItemId.toInt())!!
                // The profile map key combines the sound profile (`audioProfile_2`) with the
                // preset now shown in the spinner.
                val eqDataProfile = ProfileConverter.convertProfile(headset.settings.audioProfile_2, profile)
                // Map the -12..12 dB slider position to a normalized 0..1 value
                val value = (seekBar.progress - (-12F)) / 24F
                // If the map has no entry for this key, `?.` skips the write and nothing is
                // stored.
                headset.settings.eqProfileMap[eqDataProfile]?.set(index, value)

                // Gains are always stored, but they are only sent and recorded as the previous
                // settings while the equalizer switch is on.
                if(equalizerState.isChecked) {
                    Log.i("EqualizerView", "Set eq: button switch ${headset.settings.eqDbArray.joinToString(",")}")
                    BeeProHelper.saveParams(headset.settings.eqDbArray)
                    headset.settings.previousEqSettings = headset.settings.eqDbArray
                }

            }
        }
        // Only direct children of the group that are `GtbVerticalSeekBar` are treated as band
        // sliders, and each gets the -12..12 range and the shared listener.
        for (i in 0 until equalizerGroup.childCount) {
            val child = equalizerGroup.getChildAt(i)
            if(child is GtbVerticalSeekBar) {
                child.max = 12
                child.min = -12
                child.setOnSeekBarChangeListener(seekBarChangeListener)
            }
        }
    }

    /**
     * Pushes the stored state into the controls, then applies it to the headset, so this is also
     * the refresh path after every switch, preset or observer change.
     */
    fun load() {
        Log.i("EqualizerView", "isChecked ${headset.settings.audioProfile.is_equalizer}")
        equalizerState.isChecked = headset.settings.audioProfile.is_equalizer
        equalizerProfile.setSelection(headset.settings.audioProfile.equalizer.spinnerID)

        val eqGains = headset.settings.equalizer
        for (i in 0 until equalizerGroup.childCount) {
            val child = equalizerGroup.getChildAt(i)
            if(child is GtbVerticalSeekBar) {
                val index = child.tag.toString().toInt()
                // Reverses the slider mapping; for example, a stored gain of 0.75 gives 0.75 * 24
                // - 12 = 6, and 0.5 gives 0 dB.
                val progress = eqGains[index] * 24F + -12F
                child.progress = progress.toInt()
            }
        }

        applyEffectToHeadset()
        setViewEnabled(equalizerState.isChecked)
    }

    // Registered in init; let go when the panel leaves the window (its screen closed).
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        BeeProHelper.removeObserver(this)
    }

    /**
     * The work waits for focus because child positions are valid only after layout.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (!hasWindowFocus)
            return

        val params = horizonLine.layoutParams
        // The line spans from the left edge of the 32 band to the left edge of the 16k band and is
        // shifted to start at the centre of the 32 bar.
        params.width = eq16k.left - eq32.left
        horizonLine.layoutParams = params
        horizonLine.x = (eq32.left + eq32.width / 2).toFloat()
    }

    private fun setViewEnabled(enable: Boolean) {
        equalizerProfile.isEnabled = enable
        for (i in 0 until equalizerGroup.childCount) {
            val child = equalizerGroup.getChildAt(i)
            if(child is GtbVerticalSeekBar) {
                child.isReadOnly = !enable
            }
        }
        // Disabled controls stay visible at 30% opacity, and the sliders become read-only instead
        // of disabled.
        val opacity = if(enable) 1F else 0.3F
        equalizerProfile.alpha = opacity
        equalizerList.alpha = opacity
    }

    // Sends the current panel eq dB values (or a flat curve when disabled) to the headset
    // without saving the eq profile map
    private fun applyEffectToHeadset() {
        if (equalizerState.isChecked) {
            Log.v("EqualizerView", "Set eq: apply eq when starting ${headset.settings.eqDbArray.joinToString(",")}")
            BeeProHelper.saveParams(headset.settings.eqDbArray)
            headset.settings.previousEqSettings = headset.settings.eqDbArray
        } else {
            // A DoubleArray of ten zero values serves as the flat curve.
            val flatEq = DoubleArray(10)
            Log.v("EqualizerView", "Set eq: apply eq when starting ${flatEq.joinToString(",")}")
            BeeProHelper.saveParams(flatEq)
            headset.settings.previousEqSettings = flatEq
        }
    }

    private fun hideEqualizerIfAudioWizardIsExist() {
        val packageManager = context.packageManager
        // Both checks run before the `||`, so if both packages are installed, the second call's
        // description and start button win.
        val isAudiowizardNormalPackageName = setPackageStartMethodIfItIsInstalled("com.teltario.maxxaudio.audiowizard", packageManager)
        val isAudiowizardSpecialPackageName = setPackageStartMethodIfItIsInstalled("com.teltario.audiowizard", packageManager, 1610100165L)

        if (isAudiowizardNormalPackageName || isAudiowizardSpecialPackageName) {
            equalizerDescription.visibility = View.VISIBLE
            equalizerState.visibility = View.GONE
            equalizerProfile.visibility = View.GONE
            equalizerList.visibility = View.GONE
        }
    }

    /**
     * Any installed version of this package gets the low-version description and a start button.
     */
    private fun setPackageStartMethodIfItIsInstalled(packageName: String, packageManager: PackageManager): Boolean {
        try {
            packageManager.getPackageInfo(packageName, 0)
            equalizerDescription.text = context.getString(R.string.audio_wizard_low_version_description)
            setPackageStartButton(packageName)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    /**
     * Returns true whenever the package is installed, so the equalizer is hidden even when the
     * version is too low; the start button is only set when the version code reaches
     * `specificVersionCode`.
     */
    private fun setPackageStartMethodIfItIsInstalled(packageName: String, packageManager: PackageManager, specificVersionCode: Long): Boolean {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // Below API 28 the version code is read as 0, which always takes the low-version
            // branch.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else 0L
            if (versionCode >= specificVersionCode) {
                equalizerDescription.text = context.getString(R.string.audio_wizard_description)
                setPackageStartButton(packageName)
            } else {
                equalizerDescription.text = context.getString(R.string.audio_wizard_low_version_description)
            }
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    private fun setPackageStartButton(packageName: String) {
        // The package and activity are kept in fields that the click handler reads when it fires.
        audioWizard_packageName = packageName
        audioWizard_activityPath = "${packageName}.MainActivity"

        audioWizardButton.visibility = View.VISIBLE
        audioWizardButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Launches `<package>.MainActivity` directly; if the launch fails, only the stack
                // trace is printed.
                val intent = Intent(Intent.ACTION_MAIN)
                intent.component = ComponentName(audioWizard_packageName, audioWizard_activityPath)
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun somethingDone(state: Int, msg: String) {
        // Only state 0 is handled: it re-sends the current curve. Other states and `msg` are
        // ignored.
        when (state) {
            0 -> {
                applyEffectToHeadset()
            }
        }
    }
}
