/*
 * Settings panel that shows and edits the headset's equalizer: a switch turns it on or off, a
 * dialog picks a preset profile, and vertical seek bars set per-band gains held in
 * headset.settings. load() copies settings into the controls, saves them and sets the enabled
 * look. The switch and the dialog's OK button both write the settings first and then call load().
 * Seek bar moves go the other way, writing a 0..1 value straight into eqProfileMap and saving. At
 * construction, if an audio wizard app is installed, the equalizer controls are hidden and a
 * button to launch that app may be shown instead.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.ProfileConverter

class EqualizerView(context: Context, attrs: AttributeSet?): SettingsViewBase(context, attrs) {
    private val equalizerState: GtbSwitch = findViewById(R.id.equalizer_state)
    private val equalizerGroup: ConstraintLayout = findViewById(R.id.equalizer_group)
    private val equalizerList: FrameLayout = findViewById(R.id.equalizer_list)
    private val eq16k: GtbVerticalSeekBar = findViewById(R.id.eq_16k)
    private val eq32: GtbVerticalSeekBar = findViewById(R.id.eq_32)
    private val horizonLine: View = findViewById(R.id.horizon_line)
    private val audioWizardButton: Button = findViewById(R.id.audio_wizard_btn)
    private val equalizerDescription: TextView = findViewById(R.id.equalizer_description)
    private val audioEffectEqualizerTitle: TextView = findViewById(R.id.audio_effect_equalizer_title)
    private val equalizerProfile: TextView = findViewById(R.id.equalizer_profile)
    /**
     * Kept as a builder and reused on every click; each click sets its items and buttons again,
     * and show() builds a new dialog from it.
     */
    private val dialog = AlertDialog.Builder(context,R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * Spinner id of the selected profile; load() resets it from settings, and both the OK button
     * and the seek bar listener read it.
     */
    internal var singleChoiceIndex = 0
    /**
     * Pending dialog choice, copied into singleChoiceIndex only on OK, so Cancel leaves the
     * current profile untouched.
     */
    private var tempIndex = 0
    private var audioWizard_packageName = ""
    private var audioWizard_activityPath = ""

    init{
        // Runs before load() so the wizard check decides visibility first; load() then fills the
        // controls even if they end up hidden.
        hideEqualizerIfAudioWizardIsExist()
        load()

        equalizerState.setOnCheckedChangeListener { _, isChecked ->
            equalizerState.setUnclickableFor(1)
            // Writes the new state, then load() re-reads it, saves, and switches the bars and
            // profile label between editable and dimmed.
            headset.settings.audioProfile.is_equalizer = isChecked
            load()
        }

        equalizerProfile.setOnClickListener {
            // Dialog rows follow the order of values(); the chosen row position is later passed to
            // fromSpinnerID.
            val items = AsusAudio.ValidEqualizerProfiles.values().map { resources.getString(it.stringId) }
            val adapter = ArrayAdapter(context, R.layout.spinner_item, items)
            tempIndex = singleChoiceIndex
            dialog.setSingleChoiceItems(adapter, singleChoiceIndex) { _, which ->
                tempIndex = which
            }
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    singleChoiceIndex = tempIndex
                    // A position with no matching profile changes nothing and only closes the
                    // dialog.
                    if (AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex) != null) {
                        equalizerProfile.text = resources.getString(AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)!!.stringId)
                        headset.settings.audioProfile.equalizer = AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)!!
                        load()
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    tempIndex = singleChoiceIndex
                    dialog.dismiss()
                }
                .create()
            val alert = dialog.show()

            alert.setTitle(audioEffectEqualizerTitle.text)

            // The title divider is looked up by name at runtime and may not exist, hence the
            // null-safe colour call.
            val titleDivider: View? = alert.findViewById(
                alert.context.resources.getIdentifier(
                    "android:id/titleDivider",
                    null,
                    null
                )
            )
            titleDivider?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        }
        val seekbarLisener = object: GtbVerticalSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GtbVerticalSeekBar, progress: Int, fromUser: Boolean) {
                AndroidVibration.oneshotVibrate(context)
                // Each bar's tag holds its band index as text; a tag that is not a number makes
                // toInt() throw.
                val bandId = seekBar.tag.toString().toInt()
                val profile = AsusAudio.ValidEqualizerProfiles.fromSpinnerID(this@EqualizerView.singleChoiceIndex)
                // Gains are stored per converted profile, chosen from the currently selected
                // spinner id and audioProfile_2.
                val eqDataProfile = ProfileConverter.convertProfile(headset.settings.audioProfile_2, profile!!)
                // Maps progress 0..100 onto 0..1, e.g. progress 75 gives 0.75.
                val value = 0F + (seekBar.progress - 0) / (100 - 0).toFloat() * (1 - 0) //calculation
                // If the map has no entry for this profile, nothing is stored, but save() still
                // runs.
                headset.settings.eqProfileMap[eqDataProfile]?.set(bandId, value)
                headset.settings.save()
            }

            override fun onStartTrackingTouch(seekBar: GtbVerticalSeekBar) {}
            override fun onStopTrackingTouch(seekBar: GtbVerticalSeekBar) {}
        }
        for (v in equalizerGroup.children) {
            if (v is GtbVerticalSeekBar) {
                val eqBar = v
                // The range 0..100 matches the scale used by the conversions in the listener and
                // in load().
                eqBar.max = 100
                eqBar.min = 0
                eqBar.setOnSeekBarChangeListener(seekbarLisener)
            }
        }
    }

    override fun getResourceId() = R.layout.view_equalizer

    fun load() {
        equalizerState.isChecked = (headset.settings.audioProfile.is_equalizer)
        singleChoiceIndex = headset.settings.audioProfile.equalizer.spinnerID
        // Throws if the stored profile's spinnerID maps back to no profile.
        equalizerProfile.text = resources.getString(AsusAudio.ValidEqualizerProfiles.fromSpinnerID(singleChoiceIndex)!!.stringId)
        val profile = headset.settings.equalizer
        for (v in equalizerGroup.children) {
            if (v is GtbVerticalSeekBar) {
                val eqBar = v
                val bandId = eqBar.tag.toString().toInt()
                // Inverse of the listener's mapping, truncated by toInt(): a stored 0.755 gives
                // progress 75.
                eqBar.progress = 0 + ((profile[bandId] - 0) / (1 - 0).toFloat() * (100 - 0)).toInt() //reverted calculation
            }
        }
        applyEffectToHeadset()
        setViewEnabled(equalizerState.isChecked)
    }

    fun applyEffectToHeadset() {
        headset.settings.save()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Bar positions are only known after layout, so the line is placed again each time the
        // window regains focus.
        if(!hasWindowFocus)
            return

        //after draw SeekBars, then this will calc their x-axis position
        val horizonLineWidth = eq16k.left - eq32.left
        var lp = horizonLine.layoutParams
        lp.width = horizonLineWidth
        horizonLine.layoutParams = lp
        // With eq32 at left 40 and width 20 and eq16k at left 400, the line is 360 wide and starts
        // at x 50, the 32 bar's centre; with equal bar widths it ends at the 16k bar's centre.
        horizonLine.x = (eq32.left + eq32.width / 2).toFloat()
    }

    private fun setViewEnabled(enabled: Boolean){
        equalizerProfile.isEnabled = enabled
        for (v in equalizerGroup.children) {
            if(v is GtbVerticalSeekBar){
                // Bars are made read-only rather than disabled, so they stay visible with their
                // values.
                v.isReadOnly = !enabled
            }
        }
        // Only the profile label and band list are dimmed; the switch is not, and stays usable to
        // turn the equalizer back on.
        val alpha = if (enabled) 1f else 0.3f
        equalizerProfile.alpha = alpha
        equalizerList.alpha = alpha
    }

    private fun hideEqualizerIfAudioWizardIsExist(){
        val packageManager = context.packageManager
        // Both checks run before the test, so when both apps are installed the second one's
        // description text and launch target win.
        val resultA = setPackageStartMethodIfItIsInstalled("com.teltario.maxxaudio.audiowizard", packageManager)
        // Overload with a minimum version code; below it the app still counts as installed, but no
        // start button is set.
        val resultB = setPackageStartMethodIfItIsInstalled("com.teltario.audiowizard", packageManager, 1610100165)
        // Any installed wizard hides the switch, profile and band list and shows the description
        // text instead.
        if(resultA || resultB){
            equalizerDescription.visibility = VISIBLE
            equalizerState.visibility = GONE
            equalizerProfile.visibility = GONE
            equalizerList.visibility = GONE
        }
    }

    private fun setPackageStartMethodIfItIsInstalled(packageName: String, packageManager: PackageManager) : Boolean{
        try {
            // Flags 0 because only existence matters; a missing package throws
            // NameNotFoundException, which is turned into false.
            packageManager.getPackageInfo(packageName, 0)
            equalizerDescription.text = context.getString(R.string.audio_wizard_description)
            setPackageStartButton(packageName)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    private fun setPackageStartMethodIfItIsInstalled(packageName: String, packageManager: PackageManager, specificVersionCode: Long) : Boolean{
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // longVersionCode exists only from API 28; on older versions the code is taken as 0,
            // which never reaches the minimum.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else 0L
            if(versionCode >= specificVersionCode) {
                equalizerDescription.text = context.getString(R.string.audio_wizard_description)
                setPackageStartButton(packageName)
            }else{
                equalizerDescription.text = context.getString(R.string.audio_wizard_low_version_description)
            }
            // Returns true for a too-old version as well, so the equalizer is still hidden, just
            // without a launch button.
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    private fun setPackageStartButton(packageName: String){
        audioWizard_packageName = packageName
        // The activity launched is the package name with .MainActivity appended.
        audioWizard_activityPath = "${packageName}.MainActivity"
        audioWizardButton.visibility = VISIBLE
        audioWizardButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_MAIN)
            // The listener reads the fields at click time, so the last setPackageStartButton call
            // decides which app opens.
            intent.component = ComponentName(audioWizard_packageName, audioWizard_activityPath)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
