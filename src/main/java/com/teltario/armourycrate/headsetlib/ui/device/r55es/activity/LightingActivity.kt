/*
 * Lets the user pick a lighting effect and its colour for one LED area: the headset when the
 * launching intent's type value is 1, and the case otherwise. The edits go into the shared
 * DeviceSettings taken from DevicesActivity. onCreate restores index from the area's saved effect
 * mode, binds the views and calls setLightingUI. setLightingUI writes the effect mode back from
 * index, then either sends a colour-cycle LED request or assigns point, which moves the
 * ColorPicker to the selected mode's stored colour. The effect dialog and the reset button change
 * index or mode data and then rerun setLightingUI, and onPause saves the settings.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.device.r55es.settings.ColorPicker
import com.teltario.armourycrate.headsetlib.ui.device.r55es.settings.CustomColorsView
import com.teltario.armourycrate.headsetlib.ui.device.r55es.settings.StandardColorsView
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.teltario.armourycrate.headsetlib.utils.asus.DeviceSettings
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedAreaStatus

class LightingActivity : BaseActivity() {
    /**
     * Spinner ID of the selected effect. It is also used directly as the index into the area's
     * modes list, so it must stay within that list's range.
     */
    var index = 0
    /**
     * Pending choice inside the effect dialog. It is copied into index only when OK is pressed,
     * and reset to index when the dialog opens and on cancel.
     */
    var tempIndex = 0
    /**
     * The setter ignores the assigned value when choosing the colour: it reads the current mode's
     * isCustom and effectPointer, so index and the mode data must be updated before point is
     * assigned.
     */
    var point = 0
        set(value) {
            field = value
            var color = 0
            // Type value 1 selects the headset's modes and any other value the case's; both
            // branches then do the same work.
            if (type.value == 1) {
                val mode: DeviceSettings.Mode = feature.headset.modes[index]
                // Custom modes take their colour from the custom palette and enable touch-anywhere
                // on the wheel. Standard modes take it from the standard palette, cover the picker
                // with disable_view and turn touch-anywhere off. Either way, the other palette's
                // point marker is cleared.
                if (mode.isCustom) {
                    findViewById<View>(R.id.disable_view).visibility = View.GONE
                    findViewById<ColorPicker>(R.id.picker).setTouchAnywhereOnColorWheelEnabled(true)
                    findViewById<StandardColorsView>(R.id.standard).clearPoint()
                    color = findViewById<CustomColorsView>(R.id.custom).colorList[mode.effectPointer]
                } else {
                    findViewById<View>(R.id.disable_view).visibility = View.VISIBLE
                    findViewById<ColorPicker>(R.id.picker).setTouchAnywhereOnColorWheelEnabled(false)
                    findViewById<CustomColorsView>(R.id.custom).clearPoint()
                    color = findViewById<StandardColorsView>(R.id.standard).getColorList()[mode.effectPointer]
                }
            } else {
                val mode: DeviceSettings.Mode = feature.case.modes[index]
                if (mode.isCustom) {
                    findViewById<View>(R.id.disable_view).visibility = View.GONE
                    findViewById<ColorPicker>(R.id.picker).setTouchAnywhereOnColorWheelEnabled(true)
                    findViewById<StandardColorsView>(R.id.standard).clearPoint()
                    color = findViewById<CustomColorsView>(R.id.custom).colorList[mode.effectPointer]
                } else {
                    findViewById<View>(R.id.disable_view).visibility = View.VISIBLE
                    findViewById<ColorPicker>(R.id.picker).setTouchAnywhereOnColorWheelEnabled(false)
                    findViewById<CustomColorsView>(R.id.custom).clearPoint()
                    color = findViewById<StandardColorsView>(R.id.standard).getColorList()[mode.effectPointer]
                }
            }
            // Saturation and value from this HSV conversion place the inner marker below, while
            // hue sets the ring angle through colorToAngle.
            val hsvColors: FloatArray = FloatArray(3)
            Color.colorToHSV(color, hsvColors)

            val colorPicker: ColorPicker = findViewById<ColorPicker>(R.id.picker)

            colorPicker.mAngle = colorPicker.colorToAngle(color)
            colorPicker.mPointerColor!!.color = colorPicker.calculateColor(colorPicker.mAngle)
            colorPicker.setNewCenterColor(colorPicker.mPointerColor!!.color)
            // Saturation 0..1 maps linearly to X1 from -R to +R, and value maps the same way to Y1
            // but with the sign flipped, where R is mColorCenterHaloRadius. With R = 50,
            // saturation 1 and value 1 give X1 = 50 and Y1 = -50; saturation 0.5 gives X1 = 0.
            colorPicker.X1 = hsvColors[1] * (colorPicker.mColorCenterHaloRadius * 2) - colorPicker.mColorCenterHaloRadius
            colorPicker.Y1 = -(hsvColors[2] * (colorPicker.mColorCenterHaloRadius * 2) - colorPicker.mColorCenterHaloRadius)

            // Redraws the picker so the new angle, centre colour and marker appear.
            colorPicker.invalidate()
        }

    /**
     * LED area being edited, read from the intent; value 1 means headset, anything else means the
     * case.
     */
    lateinit var type: LedAreaStatus
    lateinit var feature: DeviceSettings

    private lateinit var dialog: AlertDialog.Builder
    private lateinit var spinner: TextView
    private lateinit var resetButton: Button
    private lateinit var standard: StandardColorsView
    private lateinit var custom: CustomColorsView
    private lateinit var colorCycleNote: LinearLayout

    override lateinit var loadingModalView: LoadingModalView

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(LOG_METHODS, TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // A missing extra defaults to 0, and the !! throws if valueOf yields null for the number
        // given.
        type = LedAreaStatus.valueOf(intent.getIntExtra("type", 0))!!
        // The R55ES settings (headset or USB) hold the lighting features themselves.
        feature = DevicesActivity.headset!!.settings

        setContentView(R.layout.r55es_activity_lighting)

        loadingModalView = LoadingModalView(this)
        loadingModalView.show()
        timer.start()

        dialog = AlertDialog.Builder(this, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)

        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title_name")

        // With no saved effect mode, index stays 0.
        if (type.value == 1) {
            val headset: DeviceSettings.Effect = feature.headset
            if (headset.effectMode != null)
                index = headset.effectMode!!.spinnerID
        } else {
            val case: DeviceSettings.Effect = feature.case
            if (case.effectMode != null)
                index = case.effectMode!!.spinnerID
        }

        spinner = findViewById<TextView>(R.id.lighting_spinner)
        resetButton = findViewById<Button>(R.id.lighting_btn)
        standard = findViewById<StandardColorsView>(R.id.standard)
        custom = findViewById<CustomColorsView>(R.id.custom)
        colorCycleNote = findViewById<LinearLayout>(R.id.color_cycle_note)
        // Both calls rely on the view fields bound just above.
        setSpinnerListener()
        setLightingUI()
    }

    override fun onResume() {
        Logger.log(LOG_METHODS, TAG, "onResume")
        super.onResume()
    }

    override fun onPause() {
        Logger.log(LOG_METHODS, TAG, "onPause")
        // Persists the edits made on this screen; if headset or settings is null, nothing is
        // saved.
        DevicesActivity.headset?.settings?.save()
        super.onPause()
    }

    override fun onDestroy() {
        Logger.log(LOG_METHODS, TAG, "onDestroy")
        super.onDestroy()
    }

    private fun setSpinnerListener() {
        spinner.setOnClickListener { spinner ->
            val adapter =
                    ArrayAdapter(spinner.context, R.layout.spinner_item, AsusAudio.ValidR55ESLighting.values().map { getString(it.stringId) })

            tempIndex = index
            dialog.setSingleChoiceItems(adapter, index) { dialog, i ->
                tempIndex = i
            }.setPositiveButton(R.string.ok) { dialog, which ->
                index = tempIndex
                setLightingUI()
                dialog.dismiss()
            }.setNegativeButton(R.string.cancel) { dialog, which ->
                tempIndex = index
                dialog.dismiss()
            }.create()

            // Builder.show() creates and shows the dialog, and the title and divider colour are
            // then set on it. If no view matches the titleDivider lookup, the colouring is
            // skipped.
            dialog.show().let {
                it.setTitle("Basic Effects")
                it.findViewById<View>(
                        it.context.resources.getIdentifier("android:id/titleDivider", null, null)
                )?.setBackgroundColor(ContextCompat.getColor(spinner.context, R.color.separator))
            }
        }

        // Resets the current mode to standard with pointer 0 and re-renders, which moves the
        // picker to the first standard colour.
        resetButton.setOnClickListener {
            if (type.value == 1) {
                feature.headset.modes[index].isCustom = false
                feature.headset.modes[index].effectPointer =
                        0
            } else {
                feature.case.modes[index].isCustom = false
                feature.case.modes[index].effectPointer = 0
            }
            setLightingUI()
        }
    }

    /**
     * Renders the screen from index: it stores the matching effect mode on the area's settings,
     * labels the spinner, and shows either the colour-cycle note or the two palettes.
     */
    private fun setLightingUI() {
        val effect =
                if (type.value == 1)
                    feature.headset
                else
                    feature.case

        effect.effectMode = AsusAudio.ValidR55ESLighting.fromSpinnerID(index)
        spinner.text = getString(effect.effectMode.stringId)
        if (effect.effectMode == AsusAudio.ValidR55ESLighting.COLOR_CYCLE) {
            standard.visibility = View.GONE
            custom.visibility = View.GONE
            colorCycleNote.visibility = View.VISIBLE
            // Colour cycle sends its uniqueID followed by three zeros for this area; no colour is
            // shown or picked for it.
            effect.effectMode?.let { GtbGaiaInterface.setLedEffectRequest(this, type, intArrayOf(it.uniqueID, 0, 0, 0)) }
        } else {
            standard.visibility = View.VISIBLE
            custom.visibility = View.VISIBLE
            colorCycleNote.visibility = View.GONE
            val mode: DeviceSettings.Mode = effect.modes[index]
            // Both palettes receive the same effectPointer; the point setter then clears the
            // marker on whichever one does not match isCustom.
            findViewById<CustomColorsView>(R.id.custom).setPoint(mode.effectPointer)
            findViewById<StandardColorsView>(R.id.standard).setPoint(mode.effectPointer)

            // Assigning point runs the setter above, which syncs the colour picker to this mode.
            point = mode.effectPointer
        }
    }

    companion object {
        /**
         * When true, each lifecycle method logs its name under TAG.
         */
        const val LOG_METHODS = true
        const val TAG = "LightingActivity_R55ES"
    }
}
