/*
 * Shared base for equalizer settings screens. It mirrors the headset's stored equalizer profile
 * and band gains onto a profile label and a group of vertical seek bars, and fades or locks them
 * to match the on/off switch. Subclasses supply the listeners and the code that pushes the effect
 * to the headset or resets it. load() must run after construction to copy the stored values into
 * the controls and apply them. It also checks for two external packages and, if either is
 * installed, hides the built-in equalizer controls and can show a button that launches that
 * package.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

abstract class EqualizerViewBase(context: Context, attrs: AttributeSet?) : SettingsViewBase(context, attrs) {
    override fun getResourceId(): Int {
        return R.layout.view_equalizer
    }

    /**
     * Each lookup must find its view when this constructor runs, because a null result assigned to
     * these non-null properties throws.
     */
    protected val equalizerState: GtbSwitch = findViewById<GtbSwitch>(R.id.equalizer_state)
    protected val equalizerGroup: ConstraintLayout = findViewById<ConstraintLayout>(R.id.equalizer_group)
    protected val equalizerList: FrameLayout = findViewById<FrameLayout>(R.id.equalizer_list)
    protected val eq16k: GtbVerticalSeekBar = findViewById<GtbVerticalSeekBar>(R.id.eq_16k)
    protected val eq32: GtbVerticalSeekBar = findViewById<GtbVerticalSeekBar>(R.id.eq_32)
    protected val horizonLine: View = findViewById<View>(R.id.horizon_line)
    protected val audioWizardButton: Button = findViewById<Button>(R.id.audio_wizard_btn)
    protected val equalizerDescription: TextView = findViewById<TextView>(R.id.equalizer_description)
    protected val audioEffectEqualizerTitle: TextView = findViewById<TextView>(R.id.audio_effect_equalizer_title)
    protected val equalizerProfile: TextView = findViewById<TextView>(R.id.equalizer_profile)

    protected var dialog: AlertDialog.Builder = AlertDialog.Builder(
        context,
        R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner
    )
    /**
     * This works in a property initializer only because the SettingsViewBase init has already
     * assigned headset before this subclass's initializers run.
     */
    protected var singleChoiceIndex: Int = headset.settings.audioProfile.equalizer.spinnerID
    protected var tempIndex: Int = 0

    /**
     * These stay empty until setPackageStartButton stores the launch target, and the click
     * listener reads them at click time, so the latest call wins.
     */
    private var audioWizardPackageName: String = ""
    private var audioWizardActivityPath: String = ""

    init {
        // The fromSpinnerID result is forced with !!, so a stored spinner ID with no matching
        // profile makes construction fail with NullPointerException.
        val toProfileName: AsusAudio.ValidEqualizerProfiles =
            AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)!!
        equalizerProfile.setText(resources.getString(toProfileName.stringId))
    }

    fun load() {
        // Everything is re-read from the headset's stored settings, so calling load() again
        // discards slider positions that were not saved.
        equalizerState.setChecked(headset.settings.audioProfile.is_equalizer)

        singleChoiceIndex = headset.settings.audioProfile.equalizer.spinnerID
        val toProfileName: AsusAudio.ValidEqualizerProfiles =
            AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)!!
        equalizerProfile.setText(resources.getString(toProfileName.stringId))
        val equalizer: FloatArray = headset.settings.equalizer
        val count = equalizerGroup.getChildCount()
        // Each seek bar's tag is parsed as its index into the stored gain array, so a non-numeric
        // tag or an out-of-range index throws.
        for (i in 0 until count) {
            val child = equalizerGroup.getChildAt(i)
            if (child is GtbVerticalSeekBar) {
                // The gain is scaled by 100 and truncated toward zero, so a stored 0.257 gives
                // progress 25 and -0.5 gives -50.
                child.progress =
                    ((0f + (equalizer.get(
                        child.getTag().toString().toInt()
                    ) * 100f)).toInt())
            }
        }
        // The loaded values are sent to the device before the controls are locked or unlocked to
        // match the switch.
        applyEffectToHeadset()
        setViewEnabled(equalizerState.isChecked)
    }

    abstract fun registerUiListener()
    abstract fun applyEffectToHeadset()

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing focus leaves the line untouched.
        if (!hasWindowFocus) return

        val lp: ViewGroup.LayoutParams = horizonLine.getLayoutParams()
        // The line's length is the gap between the left edges of the two outer bars, and it starts
        // at eq32's centre. With eq32 at left 40 and width 20, and eq16k at left 400, the width is
        // 360 and x is 50, so the line ends at 410, the centre of eq16k when both bars have the
        // same width.
        lp.width =
            eq16k.getLeft() - eq32.getLeft()

        horizonLine.setLayoutParams(lp)
        horizonLine.x = (eq32.getLeft() + eq32.getWidth() / 2).toFloat()
    }


    protected fun setViewEnabled(enabled: Boolean) {
        equalizerProfile.setEnabled(enabled)
        val count = equalizerGroup.getChildCount()
        for (i in 0 until count) {
            val child = equalizerGroup.getChildAt(i)
            if (child is GtbVerticalSeekBar) {
                // Only GtbVerticalSeekBar children are changed; any other children of the group
                // keep their state.
                child.isReadOnly = !enabled
            }
        }
        // Disabled controls are faded to 30% opacity, while the switch itself is not touched, so
        // it can turn them back on.
        val aValue = (if (enabled) 1.0f else 0.3f)
        equalizerProfile.setAlpha(aValue)
        equalizerList.setAlpha(aValue)
    }

    abstract fun resetDeviceEqualizer()


    protected fun hideEqualizerIfAudioWizardIsExist(): Boolean {
        // Enable run audiowizard
        val packageManager = context.packageManager
        // Both checks run before the || is evaluated. When both packages are installed, the second
        // call's description, and its launch target if it is new enough, replace the first's.
        val setPackageStartMethod =
            setPackageStartMethodIfItIsInstalled("com.teltario.maxxaudio.audiowizard", packageManager)
        val asusAudioSetPackageStartMethod = setPackageStartMethodIfItIsInstalled(
            "com.teltario.audiowizard",
            packageManager,
            1610100165L
        )
        // An installed package hides the switch, profile and band list even when it is too old to
        // get a launch button.
        if (setPackageStartMethod || asusAudioSetPackageStartMethod) {
            equalizerDescription.setVisibility(VISIBLE)
            equalizerState.setVisibility(GONE)
            equalizerProfile.setVisibility(GONE)
            equalizerList.setVisibility(GONE)
            return true
        }
        return false
    }

    private fun setPackageStartMethodIfItIsInstalled(
        packageName: String,
        packageManager: PackageManager
    ): Boolean {
        try {
            packageManager.getPackageInfo(packageName, 0)
            // Any installed version of this package is accepted, with no version check.
            equalizerDescription.setText(context.getString(R.string.audio_wizard_description))
            setPackageStartButton(packageName)
            return true
        } catch (ex: PackageManager.NameNotFoundException) {
            return false
        }
    }

    private fun setPackageStartMethodIfItIsInstalled(
        packageName: String,
        packageManager: PackageManager,
        specificVersionCode: Long
    ): Boolean {
        try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            // Before API 28 the version code is taken as 0, so the minimum check fails there and
            // only the low-version text is shown.
            val currentVersionCode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else 0L


            if (currentVersionCode >= specificVersionCode) {
                equalizerDescription.setText(context.getString(R.string.audio_wizard_description))
                setPackageStartButton(packageName)
            } else {
                equalizerDescription.setText(context.getString(R.string.audio_wizard_low_version_description))
            }
            // The result is true for any installed version, whether or not it met the minimum.
            return true
        } catch (ex: PackageManager.NameNotFoundException) {
            return false
        }
    }

    private fun setPackageStartButton(packageName: String) {
        audioWizardPackageName = packageName
        // The target class is the package name plus ".MainActivity", so package a.b launches
        // a.b.MainActivity.
        audioWizardActivityPath = "$packageName.MainActivity"
        audioWizardButton.setVisibility(VISIBLE)
        audioWizardButton.setOnClickListener {
            val intent = Intent("android.intent.action.MAIN")
            intent.setComponent(ComponentName(audioWizardPackageName, audioWizardActivityPath))
            try {
                // Launch failures, such as a missing activity, are caught and only printed, so the
                // click has no visible effect.
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
