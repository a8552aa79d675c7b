/*
 * Shows a non-cancelable dialog for choosing a headset LED color, either from a fixed eight-color
 * palette or from four editable custom slots. The custom slots are tuned with a color wheel and
 * three numeric red, green and blue fields. Every pick sends a live LED effect request built from
 * the current mode's uniqueID plus the color's red, green and blue bytes, so the device previews
 * the choice at once. Mode, selected slots and colors live in the companion object, so they are
 * shared by every dialog instance and survive dismissal. After construction every palette button
 * is inactive until setLightingSetting marks the selected ones; Save then requests a flash write
 * and Cancel does not, and both report back through updateEffect.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedAreaStatus

/**
 * There are two edit paths for the custom RGB fields: a tap outside a focused field, and the
 * keyboard's Done action. Both parse all three fields and either restore them from the slot color
 * or commit a new opaque color; the picker's select callback commits directly.
 */
class LightingSettingView : AlertDialog {

    /**
     * Inflated once in the constructor and used as the root for every findViewById lookup.
     */
    private val contentView: View
    private lateinit var standardRadio: RadioButton
    private lateinit var customRadio: RadioButton
    private lateinit var standardView: LinearLayout
    private lateinit var customView: LinearLayout
    /**
     * Parallel lists: index i of the buttons, the swatches and standardColors all refer to the
     * same palette entry, so their orders must match.
     */
    private lateinit var standardColorsBtn: List<FrameLayout>
    private lateinit var standardColorsUI: List<View>
    /**
     * Same index pairing as the standard lists, against customColors and customPointer.
     */
    private lateinit var customColorsBtn: List<FrameLayout>
    private lateinit var customColorsUI: List<View>
    private lateinit var colorPicker: ColorPicker
    /**
     * Always ordered red, green, blue; indexes 0, 1 and 2 are read and written as the 16-, 8- and
     * 0-bit shifts of an ARGB color.
     */
    private lateinit var colorPickerValue: List<EditText>
    private lateinit var cancel: ImageButton
    private lateinit var save: ImageButton

    companion object {
        /**
         * Spinner position of the current lighting mode; every LED request converts it with
         * fromSpinnerID to get the effect's uniqueID.
         */
        var modeIndex = 0
        /**
         * Chooses which pointer Save and Cancel report and whether an outside tap commits the RGB
         * fields.
         */
        var isCustom = false
        /**
         * Indexes into standardColors (0..7) and customColors (0..3) respectively; each is also
         * the index of the highlighted button in its row.
         */
        var standardPointer = 0
        var customPointer = 0
        /**
         * Opaque colors; the byte extraction done before each LED request drops the alpha byte.
         */
        val standardColors = arrayListOf(
            Color.rgb(255, 0, 0), // Red
            Color.rgb(255, 100, 0), // Orange
            Color.rgb(255, 255, 0), // Yellow
            Color.rgb(0, 255, 0), // Green
            Color.rgb(0, 255, 255), // Cyan
            Color.rgb(0, 0, 255), // Blue
            Color.rgb(255, 0, 255), // Magenta
            Color.rgb(0, 0, 0) // Black
        )
        /**
         * Mutated in place by the picker and the RGB fields; because it is companion state, edits
         * made in one dialog appear in the swatches of the next one constructed.
         */
        val customColors = arrayListOf(
            Color.rgb(0, 0, 0), // Black
            Color.rgb(0, 0, 0), // Black
            Color.rgb(0, 0, 0), // Black
            Color.rgb(0, 0, 0) // Black
        )
        /**
         * Receives the outcome when the dialog closes: updateUI is true after Save and false after
         * Cancel, pointer is the active mode's selected index, and customColors is this companion
         * list itself.
         */
        var updateEffect: ((updateUI: Boolean, isCustom: Boolean, pointer: Int, customColors: ArrayList<Int>) -> Unit)? = null
    }

    /**
     * Views must all be looked up before setClickEvent runs, since the listeners it installs
     * reference these lateinit fields.
     */
    constructor(context: Context) : super(context, R.style.lightingSetting) {
        contentView = LayoutInflater.from(context).inflate(R.layout.r55es_view_lighting_setting, null)
        setView(contentView)
        // Back presses and outside taps cannot close the dialog, so the Save and Cancel handlers
        // are the way out.
        setCancelable(false)

        standardRadio = contentView.findViewById(R.id.standard_radio)
        customRadio = contentView.findViewById(R.id.custom_radio)
        standardView = contentView.findViewById(R.id.standard)
        customView = contentView.findViewById(R.id.custom)
        standardColorsBtn = mutableListOf(
            contentView.findViewById(R.id.standard_btn_1),
            contentView.findViewById(R.id.standard_btn_2),
            contentView.findViewById(R.id.standard_btn_3),
            contentView.findViewById(R.id.standard_btn_4),
            contentView.findViewById(R.id.standard_btn_5),
            contentView.findViewById(R.id.standard_btn_6),
            contentView.findViewById(R.id.standard_btn_7),
            contentView.findViewById(R.id.standard_btn_8)
        )
        standardColorsUI = mutableListOf(
            contentView.findViewById(R.id.standard_color_1),
            contentView.findViewById(R.id.standard_color_2),
            contentView.findViewById(R.id.standard_color_3),
            contentView.findViewById(R.id.standard_color_4),
            contentView.findViewById(R.id.standard_color_5),
            contentView.findViewById(R.id.standard_color_6),
            contentView.findViewById(R.id.standard_color_7),
            contentView.findViewById(R.id.standard_color_8)
        )
        customColorsBtn = mutableListOf(
            contentView.findViewById(R.id.custom_btn_1),
            contentView.findViewById(R.id.custom_btn_2),
            contentView.findViewById(R.id.custom_btn_3),
            contentView.findViewById(R.id.custom_btn_4)
        )
        customColorsUI = mutableListOf(
            contentView.findViewById(R.id.custom_color_1),
            contentView.findViewById(R.id.custom_color_2),
            contentView.findViewById(R.id.custom_color_3),
            contentView.findViewById(R.id.custom_color_4)
        )
        // All buttons start inactive; setLightingSetting later activates one per row.
        standardColorsBtn.forEach {
            it.isActivated = false
        }
        // forEachIndexed relies on the view lists and color lists having equal sizes, eight and
        // four.
        standardColorsUI.forEachIndexed { index, view ->
            view.setBackgroundColor(standardColors[index])
        }
        customColorsBtn.forEach {
            it.isActivated = false
        }
        customColorsUI.forEachIndexed { index, view ->
            view.setBackgroundColor(customColors[index])
        }
        colorPicker = contentView.findViewById(R.id.picker)
        colorPickerValue = mutableListOf(
            contentView.findViewById(R.id.color_picker_r),
            contentView.findViewById(R.id.color_picker_g),
            contentView.findViewById(R.id.color_picker_b)
        )
        cancel = contentView.findViewById(R.id.cancel)
        save = contentView.findViewById(R.id.save)

        setClickEvent()
    }

    /**
     * Commits RGB edits when the user taps outside a focused field, then always passes the touch
     * on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the initial press is checked, so a drag that begins inside a field and ends outside
        // does not commit.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            var needHideKeyboard = false
            val colorPickerRGB = arrayListOf<Int?>(null, null, null)

            colorPickerValue.forEachIndexed { index, editText ->
                if (editText.isFocused) {
                    val outRect = Rect()
                    editText.getGlobalVisibleRect(outRect)
                    // Raw screen coordinates are compared against the global visible rect, so a
                    // tap on the focused field itself keeps focus and defers the commit.
                    if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                        editText.clearFocus()
                        val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
                        needHideKeyboard = true
                    }
                }

                // Every field is parsed, not just the focused one, because the color is rebuilt
                // from all three; empty or non-numeric text becomes null.
                colorPickerRGB[index] = editText.text.toString().toIntOrNull()
            }

            // In standard mode, focus and keyboard are dropped but the field values are neither
            // committed nor restored.
            if (isCustom && needHideKeyboard) {
                // Example: clearing the G field and tapping away leaves null in colorPickerRGB, so
                // all three fields are rewritten from the slot's stored color.
                if (colorPickerRGB.contains(null)) {
                    val color = customColors[customPointer]
                    colorPickerValue[0].setText(((color shr 16) and 0xFF).toString())
                    colorPickerValue[1].setText(((color shr 8) and 0xFF).toString())
                    colorPickerValue[2].setText((color and 0xFF).toString())
                } else {
                    // The input filter keeps each value within 0..255, so the shifts cannot spill
                    // into a neighboring channel; R=255, G=128, B=0 yields 0xFFFF8000, made opaque
                    // by the alpha mask.
                    val color = 0xff000000.toInt() or (colorPickerRGB[0]!! shl 16) or (colorPickerRGB[1]!! shl 8) or colorPickerRGB[2]!!
                    customColors[customPointer] = color
                    customColorsUI[customPointer].setBackgroundColor(color)
                    // Resyncs the wheel and rewrites the fields in canonical form, so text such as
                    // 007 becomes 7.
                    setColorPicker()
                    GtbGaiaInterface.setLedEffectRequest(context, LedAreaStatus.ONE, intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(modeIndex).uniqueID, (color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF))
                }
            }
        }
        // Forwarding after the commit lets the tapped view still handle the press.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Wires all listeners; each user choice sends an LED request at once, so the device shows it
     * before Save or Cancel.
     */
    private fun setClickEvent() {
        // Switching mode resends the color the target mode already has selected, rather than
        // keeping the other mode's color.
        standardRadio.setOnClickListener {
            standardView.visibility = View.VISIBLE
            customView.visibility = View.GONE
            isCustom = false
            GtbGaiaInterface.setLedEffectRequest(context, LedAreaStatus.ONE, intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(modeIndex).uniqueID, (standardColors[standardPointer] shr 16) and 0xFF, (standardColors[standardPointer] shr 8) and 0xFF, standardColors[standardPointer] and 0xFF))
        }
        customRadio.setOnClickListener {
            standardView.visibility = View.GONE
            customView.visibility = View.VISIBLE
            isCustom = true
            GtbGaiaInterface.setLedEffectRequest(context, LedAreaStatus.ONE, intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(modeIndex).uniqueID, (customColors[customPointer] shr 16) and 0xFF, (customColors[customPointer] shr 8) and 0xFF, customColors[customPointer] and 0xFF))
        }

        // Palette buttons act as a single-choice group through isActivated; tapping the already
        // active button sends nothing.
        standardColorsBtn.forEachIndexed { index, it ->
            it.setOnClickListener {
                if (!it.isActivated) {
                    standardColorsBtn.forEach { d ->
                        d.isActivated = false
                    }
                    standardPointer = index
                    it.isActivated = true
                    GtbGaiaInterface.setLedEffectRequest(context, LedAreaStatus.ONE, intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(modeIndex).uniqueID, (standardColors[index] shr 16) and 0xFF, (standardColors[index] shr 8) and 0xFF, standardColors[index] and 0xFF))
                }
            }
        }

        customColorsBtn.forEachIndexed { index, it ->
            it.setOnClickListener {
                if (!it.isActivated) {
                    customColorsBtn.forEach { d ->
                        d.isActivated = false
                    }
                    customPointer =  index
                    it.isActivated = true
                    // Only custom slots sync the picker and fields, since those controls edit the
                    // selected custom slot.
                    setColorPicker()
                    GtbGaiaInterface.setLedEffectRequest(context, LedAreaStatus.ONE, intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(modeIndex).uniqueID, (customColors[index] shr 16) and 0xFF, (customColors[index] shr 8) and 0xFF, customColors[index] and 0xFF))
                }
            }
        }

        colorPicker.let {
            it.setOnColorChangedListener(object : ColorPicker.OnColorChangedListener {
                // Fires while the wheel moves; it updates the slot, swatch and fields, but only
                // onColorSelected sends the LED request.
                override fun onColorChanged(color: Int) {
                    customColors[customPointer] = color
                    customColorsUI[customPointer].setBackgroundColor(color)
                    colorPickerValue[0].setText(((color shr 16) and 0xFF).toString())
                    colorPickerValue[1].setText(((color shr 8) and 0xFF).toString())
                    colorPickerValue[2].setText((color and 0xFF).toString())
                }
            })
            // Unlike onColorChanged, this also pushes the final color to the headset.
            it.setOnColorSelectedListener(object : ColorPicker.OnColorSelectedListener {
                override fun onColorSelected(color: Int) {
                    customColors[customPointer] = color
                    customColorsUI[customPointer].setBackgroundColor(color)
                    colorPickerValue[0].setText(((color shr 16) and 0xFF).toString())
                    colorPickerValue[1].setText(((color shr 8) and 0xFF).toString())
                    colorPickerValue[2].setText((color and 0xFF).toString())
                    GtbGaiaInterface.setLedEffectRequest(it.context, LedAreaStatus.ONE, intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(modeIndex).uniqueID, (color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF))
                }
            })
        }

        colorPickerValue.forEach {
            // Done on the keyboard runs the same parse, restore-or-commit logic as the outside
            // tap, but without the isCustom check.
            it.setOnEditorActionListener { view, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view.clearFocus()
                    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

                    val colorPickerRGB = arrayListOf<Int?>(null, null, null)

                    colorPickerValue.forEachIndexed { index, editText ->
                        colorPickerRGB[index] = editText.text.toString().toIntOrNull()
                    }

                    if (colorPickerRGB.contains(null)) {
                        val color = customColors[customPointer]
                        colorPickerValue[0].setText(((color shr 16) and 0xFF).toString())
                        colorPickerValue[1].setText(((color shr 8) and 0xFF).toString())
                        colorPickerValue[2].setText((color and 0xFF).toString())
                    } else {
                        // As in the outside-tap path, this branch also repaints the slot's
                        // swatch here.
                        val color = 0xff000000.toInt() or (colorPickerRGB[0]!! shl 16) or (colorPickerRGB[1]!! shl 8) or colorPickerRGB[2]!!
                        customColors[customPointer] = color
                        customColorsUI[customPointer].setBackgroundColor(color)
                        setColorPicker()
                        GtbGaiaInterface.setLedEffectRequest(context, LedAreaStatus.ONE, intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(modeIndex).uniqueID, (color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF))
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling still runs.
                false
            }
            // InputFilterMinMax rejects any keystroke that would push the field's value past 255.
            it.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 255))
        }

        // Cancel reports updateUI false and skips the flash save; the live requests already sent
        // are not reverted here.
        cancel.setOnClickListener {
            val pointer = if (isCustom) customPointer else standardPointer
            updateEffect?.invoke(false, isCustom, pointer, customColors)
            dismiss()
        }

        save.setOnClickListener {
            // The flash save is requested first, and only then is the callback told updateUI true.
            GtbGaiaInterface.saveLEDSettingsToFlashRequest(context)
            val pointer = if (isCustom) customPointer else standardPointer
            updateEffect?.invoke(true, isCustom, pointer, customColors)
            dismiss()
        }
    }

    /**
     * Pushes the selected custom slot's color into both the RGB fields and the wheel, so
     * customPointer must be set first.
     */
    private fun setColorPicker() {
        customColors[customPointer].let {
            colorPickerValue[0].setText(((it shr 16) and 0xFF).toString())
            colorPickerValue[1].setText(((it shr 8) and 0xFF).toString())
            colorPickerValue[2].setText((it and 0xFF).toString())
            val hsv = FloatArray(3)
            // The hue is not used directly; colorToAngle derives the wheel angle from the color
            // itself, while saturation and value feed the X1 and Y1 values below.
            Color.colorToHSV(it, hsv)
            colorPicker.let { c ->
                c.mAngle = c.colorToAngle(it)
                c.mPointerColor!!.setColor(c.calculateColor(c.mAngle))
                c.setNewCenterColor(c.mPointerColor!!.color)
                // Saturation and value are mapped from 0..1 onto -radius..radius, with Y negated;
                // for example, s=1 and v=1 give X1 = radius and Y1 = -radius.
                c.X1 = hsv[1] * (2 * c.mColorCenterHaloRadius) - c.mColorCenterHaloRadius
                c.Y1 = -(hsv[2] * (2 * c.mColorCenterHaloRadius) - c.mColorCenterHaloRadius)
                c.setUiHSV(floatArrayOf(hsv[1], hsv[2]))
                c.invalidate()
            }
        }
    }

    /**
     * Loads saved state into the shared companion fields and the views. pointer must index the
     * active mode's list (0..7 standard, 0..3 custom), and custom must hold at most four colors,
     * or indexing throws.
     */
    public fun setLightingSetting(mode: Int, isCustom: Boolean, pointer: Int, custom: ArrayList<Int>) {
        modeIndex = mode
        Companion.isCustom = isCustom
        // Both pointers reset to 0, so the inactive mode highlights its first button; only the
        // active mode's pointer takes the passed value.
        standardPointer = 0
        customPointer = 0
        // Overwrites the shared custom colors in place, so a shorter list leaves later slots with
        // their previous colors.
        custom.forEachIndexed { index, it ->
            Companion.customColors[index] = it
            customColorsUI[index].setBackgroundColor(it)
        }
        standardColorsBtn.forEach {
            it.isActivated = false
        }
        customColorsBtn.forEach {
            it.isActivated = false
        }
        if (isCustom) {
            customRadio.isChecked = true
            standardView.visibility = View.GONE
            customView.visibility = View.VISIBLE
            customPointer = pointer
        } else {
            standardRadio.isChecked = true
            standardView.visibility = View.VISIBLE
            customView.visibility = View.GONE
            standardPointer = pointer
        }
        // In standard mode customPointer is 0 here, so the picker shows the first custom slot.
        setColorPicker()
        // One button is activated in each row, including the hidden one, so switching modes shows
        // a selection.
        standardColorsBtn[standardPointer].isActivated = true
        customColorsBtn[customPointer].isActivated = true
    }

    /**
     * Rejects edits whose resulting text is an integer outside the bounds; returning null accepts
     * the keystroke and returning an empty string discards it.
     */
    class InputFilterMinMax(private var min: Int, private var max: Int) : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            try {
                // Rebuilds the text as it would read after the edit: with dest 25 and source 6
                // appended, input is 256 and is rejected. Text that is not an integer, including
                // empty text, counts as 0 and is accepted.
                val input = (dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length)).toIntOrNull() ?: 0
                if (isInRange(min, max, input))
                    return null
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
            }
            return ""
        }

        private fun isInRange(a: Int, b: Int, c: Int): Boolean {
            // Accepts the bounds in either order, both inclusive.
            return if (b > a) c in a..b else c in b..a
        }
    }

}
