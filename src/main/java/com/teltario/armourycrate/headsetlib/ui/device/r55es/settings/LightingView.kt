/*
 * Controls the headset LED through an on/off switch, a dialog for choosing the lighting mode, a
 * reset button and a color selector that opens LightingSettingView. Every path ends in
 * setLightingUI, which derives effectMode from modeIndex, shows or hides the mode, selector and
 * color-cycle views, sends the current color to the headset and saves the settings. The per-mode
 * state (isCustom, effectPointer, customColors) lives in effect, taken from
 * DevicesActivity.headset settings in init. LightingSettingView reports edits back through
 * updateEffect, which is registered as its static callback.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.modal.AutoStartDialogFragment
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedAreaStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedSwitchStatus

class LightingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private lateinit var lightingSwitch: GtbSwitch

    private lateinit var spinner: TextView
    private lateinit var reset: Button
    private lateinit var modeView: GridLayout

    private lateinit var selectorView: LinearLayout
    private lateinit var selector: FrameLayout
    private lateinit var selectorColor: View

    private lateinit var colorCycleView: LinearLayout

    private lateinit var dialog: AlertDialog.Builder

    /**
     * effect is the settings' headset effect, and its modes list is indexed by modeIndex, so
     * modeIndex must stay within that list's range. tempIndex holds the pending dialog choice
     * until OK.
     */
    private var effect: DeviceSettings.Effect? = null
    private var modeIndex = 0
    private var tempIndex = 0

    private lateinit var lightingSetting: LightingSettingView

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.r55es_view_lighting, this)
        dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)

        // Without a connected headset the hosting activity is closed; this cast requires the
        // context to be a DevicesActivity.
        DevicesActivity.headset ?: (context as DevicesActivity).finish()

        lightingSwitch = findViewById(R.id.lighting_state)
        spinner = findViewById(R.id.lighting_spinner)

        reset = findViewById(R.id.reset_btn)
        modeView = findViewById(R.id.color_mode_view)
        selectorView = findViewById(R.id.color_selector_view)
        selector = findViewById(R.id.color_selector)
        selectorColor = findViewById(R.id.color_selector_color)

        colorCycleView = findViewById(R.id.color_cycle_view)

        effect = DevicesActivity.headset?.settings?.headset
        DevicesActivity.headset?.settings?.isLightingOn?.let { isOn -> lightingSwitch.setChecked(isOn) }

        // With no effect available, modeIndex stays 0 and setLightingUI does nothing except save
        // the settings.
        effect?.let { modeIndex = it.effectMode.spinnerID }
        tempIndex = modeIndex

        lightingSetting = LightingSettingView(context)

        // The callback is a single static slot, so the most recently created LightingView receives
        // every update from LightingSettingView.
        LightingSettingView.updateEffect = ::updateEffect

        setClickEvent()
        setLightingUI()
    }

    /**
     * Persists any settings changed while the view was shown, including the effect fields edited
     * in place.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DevicesActivity.headset?.settings?.save()
    }

    private fun setClickEvent() {
        // light onclick
        lightingSwitch.setOnCheckedChangeListener { _, isChecked ->
            // set GtbSwitch should be un-clickable
            lightingSwitch.setUnclickableFor(1)
            // check is need to show warning dialog if LED is on
            if (isChecked && !TokenHelper.getBoolean(
                    TokenHelper.getSysStorage(context),
                    TOK.DEVICE_NO_SHOW_AGAIN_POWER,
                    false
                )
            ) {
                // The power warning appears only when the switch is turned on and the user has not
                // chosen to hide it. It also needs an activity to be available to host the
                // fragment.
                if (DevicesActivity.activity != null) {
                    val dialog = AutoStartDialogFragment.newInstance(
                        R.string.gtb_power_consumption_dialog_title,
                        R.string.gtb_power_consumption_dialog_description,
                        TOK.DEVICE_NO_SHOW_AGAIN_POWER,
                        1,
                        null
                    )
                    dialog.show(DevicesActivity.activity!!.supportFragmentManager, "Title")
                }
            }

            // set next LED state, then update UI
            DevicesActivity.headset?.settings?.isLightingOn = isChecked
            // isLightingOn is set first, so the save inside setLightingUI persists it.
            val state =
                if (lightingSwitch.isChecked) {
                    LedSwitchStatus.ON
                } else {
                    LedSwitchStatus.OFF
                }

            // The switch state is sent first, then setLightingUI sends the mode color when the
            // light is on, and only then is the LED state written to flash.
            GtbGaiaInterface.setLedSwitchRequest(context, LedAreaStatus.ONE, state)
            setLightingUI()
            GtbGaiaInterface.saveLEDSettingsToFlashRequest(context)
        }

        // mode selector onclick
        spinner.setOnClickListener {
            val spinnerAdapter = ArrayAdapter(
                it.context,
                R.layout.control_spinner_item,
                AsusAudio.ValidR55ESLighting.values().map { lighting ->
                    spinner.context.getString(
                        lighting.stringId
                    )
                })

            // Reset here, so a choice left pending by an earlier dialog that was dismissed without
            // a button is not reused.
            tempIndex = modeIndex
            dialog.setSingleChoiceItems(
                spinnerAdapter,
                modeIndex
            ) { dialog: DialogInterface?, which: Int ->
                tempIndex = which
            }.setPositiveButton(R.string.ok) { dialog, which ->
                Log.e("spinner", modeIndex.toString())
                // Commits the pending choice; setLightingUI converts it to effectMode, sends the
                // matching color and saves before the flash write.
                modeIndex = tempIndex
                setLightingUI()
                GtbGaiaInterface.saveLEDSettingsToFlashRequest(it.context)
                dialog.dismiss()
            }.setNegativeButton(R.string.cancel) { dialog, which ->
                tempIndex = modeIndex
                dialog.dismiss()
            }.create()
            // Builder.show() creates a fresh AlertDialog on each click. The title and divider tint
            // are applied to it, and the tint is skipped when no view with that id is found.
            dialog.show().apply {
                setTitle(R.string.basic_effects)
                // change titleDivider color
                findViewById<View>(
                    context.resources.getIdentifier(
                        "android:id/titleDivider",
                        null,
                        null
                    )
                )?.setBackgroundColor(ContextCompat.getColor(it.context, R.color.separator))
            }
        }

        // reset onclick
        reset.setOnClickListener {
            // Reset drops the custom colors for the current mode only and points back at the first
            // standard color, standardColors[0].
            effect?.let { effect ->
                effect.modes[modeIndex].isCustom = false
                effect.modes[modeIndex].effectPointer = 0

                setLightingUI()
                GtbGaiaInterface.saveLEDSettingsToFlashRequest(context)
            }
        }

        // Saves first so the stored settings match the UI, then opens the editor with the current
        // mode's values. Its result returns through updateEffect.
        selector.setOnClickListener {
            effect?.let { effect ->
                DevicesActivity.headset?.settings?.save()

                lightingSetting.setLightingSetting(
                    modeIndex,
                    effect.modes[modeIndex].isCustom,
                    effect.modes[modeIndex].effectPointer,
                    effect.modes[modeIndex].customColors
                )

                lightingSetting.show()
                val width = resources.displayMetrics.widthPixels
                val height = resources.displayMetrics.heightPixels
                // Stretches the dialog window to the full display size in pixels.
                lightingSetting.window?.setLayout(width, height)
            }
        }
    }

    private fun setLightingUI() {
        effect?.let { effect ->
            var color: Int?
            effect.effectMode = AsusAudio.ValidR55ESLighting.fromSpinnerID(modeIndex)
            spinner.text = context.getString(effect.effectMode.stringId)

            // Branch order matters: color cycle is tested before the general "on" case, which
            // would otherwise match it too. When the light is off, only the views are hidden; the
            // switch request sent from the listener turns the light off.
            when {
                lightingSwitch.isChecked && effect.effectMode == AsusAudio.ValidR55ESLighting.COLOR_CYCLE -> {
                    modeView.visibility = View.VISIBLE
                    selectorView.visibility = View.GONE
                    colorCycleView.visibility = View.VISIBLE
                    // effectPointer indexes customColors when isCustom is set, and the shared
                    // standardColors list otherwise.
                    color = if (effect.modes[modeIndex].isCustom) {
                        effect.modes[modeIndex].customColors[effect.modes[modeIndex].effectPointer]
                    } else {
                        LightingSettingView.standardColors[effect.modes[modeIndex].effectPointer]
                    }

                    // The packed ARGB color is split into red, green and blue bytes after the mode
                    // id, and alpha is dropped. For 0xFF00FF80 the bytes are 0x00, 0xFF and 0x80.
                    GtbGaiaInterface.setLedEffectRequest(
                        context,
                        LedAreaStatus.ONE,
                        intArrayOf(
                            effect.effectMode.uniqueID,
                            (color!! shr 16) and 0xFF,
                            (color shr 8) and 0xFF,
                            color and 0xFF
                        )
                    )
                }

                lightingSwitch.isChecked -> {
                    modeView.visibility = View.VISIBLE
                    // Outside color cycle, the selector is shown with a swatch of the current
                    // color.
                    selectorView.visibility = View.VISIBLE
                    colorCycleView.visibility = View.GONE
                    color = if (effect.modes[modeIndex].isCustom) {
                        effect.modes[modeIndex].customColors[effect.modes[modeIndex].effectPointer]
                    } else {
                        LightingSettingView.standardColors[effect.modes[modeIndex].effectPointer]
                    }
                    selectorColor.setBackgroundColor(color!!)

                    GtbGaiaInterface.setLedEffectRequest(
                        context,
                        LedAreaStatus.ONE,
                        intArrayOf(
                            effect.effectMode.uniqueID,
                            (color shr 16) and 0xFF,
                            (color shr 8) and 0xFF,
                            color and 0xFF
                        )
                    )
                }

                else -> {
                    modeView.visibility = View.GONE
                    selectorView.visibility = View.GONE
                    colorCycleView.visibility = View.GONE
                }
            }
        }
        // Runs even when effect is null, so the switch state is saved in every case.
        DevicesActivity.headset?.settings?.save()
    }

    /**
     * A false state means the editor changed nothing: no fields are written, but the UI and LED
     * effect are still refreshed.
     */
    private fun updateEffect(state: Boolean, isCustom: Boolean, pointer: Int, colors: ArrayList<Int>) {
        if (state) {
            effect?.let { effect ->
                effect.modes[modeIndex].isCustom = isCustom
                effect.modes[modeIndex].effectPointer = pointer
                // Colors are written by index over the existing customColors, which must be at
                // least as long as colors; entries beyond the length of colors keep their values.
                colors.forEachIndexed { index, color ->
                    effect.modes[modeIndex].customColors[index] = color
                }
                DevicesActivity.headset?.settings?.save()
            }
        }
        setLightingUI()
    }
}
