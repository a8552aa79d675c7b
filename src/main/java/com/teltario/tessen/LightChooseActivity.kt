/*
 * Lets the user pick the Aura light colour for the left or right controller, in standard swatch,
 * custom swatch, gradient or random mode, and previews every change on the device. On creation it
 * reads the controller side and the stored per-side preferences from the intent. It snapshots the
 * global AsusDeviceManager colours so Cancel can restore them, then builds the swatch views and
 * the Alwan colour wheel. The working state is the four-slot `colors` array, `currentPickColor`
 * and the swatch backgrounds, and edits flow from the wheel, a swatch or the RGB dialog through
 * updateRGBValue, updateAsusDeviceColor and updatePrefColor. OK commits `colors` and saves the
 * preferences; Cancel pushes the snapshot back to the device.
 */
package com.teltario.tessen

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.helper.CommandCode
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.AURA_COLOR_TYPE
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.KEY_CODE
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.getAuraModeSupportColorType
import com.teltario.rog.libroglogger.RLog
import com.teltario.tessen.ColorHelper.colorRgbToHsv
import com.teltario.tessen.ColorHelper.convertAndroidColorToComposeColor
import com.teltario.tessen.ColorHelper.convertColorIntToColor
import com.teltario.tessen.ColorHelper.convertColorToColorInt
import com.teltario.tessen.ColorHelper.convertComposeColorToAndroidColor
import com.teltario.tessen.component.OutlinedTextView
import com.google.gson.Gson
import com.altezo.alwan.rememberAlwanState
import com.altezo.alwan.ui.Alwan
import kotlin.experimental.and
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class LightChooseActivity : ROGBaseActivity() {
    companion object {
        const val TAG = "LightChooseActivity"
        const val SINGLE_STANDARD_MODE = 0
        const val SINGLE_CUSTOM_MODE = 1
        const val GRADIANT_MODE = 2
        const val RANDOM_MODE = 3
        const val LEFT = 0
        const val RIGHT = 1
    }

    var composeView: ComposeView? = null
    var auraDefaultColor: AuraPrefSetting.AuraDefaultColor? = null
    var backupAuraDefaultColor: AuraPrefSetting.AuraDefaultColor? = null

    /**
     * Holds one of the four *_MODE constants; besides picking the UI layout, it selects which
     * `colors` slots updateColorArray overwrites and which swatch updateRGBValue repaints.
     */
    var currentMode = SINGLE_STANDARD_MODE //0:standard, 1:custom
    private var standardSelectId = 0
    private var customSelectedId = 0
    private var gradientSelectedId = 0
    /**
     * LEFT (0) or RIGHT (1), set once in getIntents; it indexes the per-side preference getters
     * and, doubled, the first `colors` slot of that side in the four-slot layout.
     */
    var controllerDir =
        LEFT //0: left, 1: right
    /**
     * Counter that suppresses wheel callbacks caused by synthetic taps: hsvTouchEventToAlwan sets
     * it to 1, each synthetic tap then bumps it, and the Alwan callbacks only act when it is 0,
     * resetting it once it reaches 3.
     */
    var icolorPickerEvent = 0
    /**
     * The colour being edited; every swatch click, wheel change and RGB entry lands here before
     * being written into `colors` and the swatch views.
     */
    private var currentPickColor: Color = Color.valueOf(0)
    /**
     * Scratch colour built by the numeric dialog from one typed channel plus the other two
     * channels of currentPickColor.
     */
    private var touchEventColor = currentPickColor
    private var rgbInputColor: Array<Int?> = arrayOf(0, 0, 0)
    /**
     * Time of the last wheel change that was acted on, used to drop changes that arrive within 200
     * ms of it.
     */
    private var lastTime = System.currentTimeMillis()

    //these color is current controller color and backup for cancel button
    var colors: Array<Color?> = arrayOfNulls(4)
    var randoms: Array<Boolean?> = arrayOfNulls(2)
    /**
     * Copies taken in getIntents before any edit; `colors` holds four slots, left side in 0 and 1
     * and right side in 2 and 3, or only 0 (left) and 1 (right) in comet flash mode.
     */
    var backupColors: Array<Color?> = arrayOfNulls(4)
    var backupRandoms: Array<Boolean?> = arrayOfNulls(2)
    var backupAuraMode: CommandCode.AURA_MODE = CommandCode.AURA_MODE.AURA_STATIC

    //view collection
    var stdColorViews: Array<OutlinedTextView?> = kotlin.arrayOfNulls(8)
    /**
     * The four custom swatches; their backgrounds are what updatePrefColor and
     * updatePrefColorArray read when saving, so they must be repainted before a save.
     */
    var pickColorViews: Array<OutlinedTextView?> = kotlin.arrayOfNulls(4)
    var gradientColorViews: Array<OutlinedTextView?> = kotlin.arrayOfNulls(2)
    /**
     * The R, G and B value labels; tapping one opens the numeric dialog for that channel,
     * identified by its tag 0, 1 or 2.
     */
    var pickColorValue: Array<OutlinedTextView?> = kotlin.arrayOfNulls(3)
    var standardLayout: ConstraintLayout? = null
    var pickLayout: ConstraintLayout? = null
    var lightChooseLayout: ConstraintLayout? = null

    var isChangedColor = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because getIntents already looks up the side label view.
        setContentView(R.layout.activity_light_choose)
        hideStatusBar()
        hideNavigationBar()
        // getIntents must run before initUI, which paints the swatches from auraDefaultColor and
        // controllerDir.
        getIntents()
        initUI()
        //Alwan component
        composeView = findViewById(R.id.alwan_composable)
        composeView!!.setContent { InitAlwan() }

        updateColorModeUI(currentMode)
        // Requires the intent to have carried a preference JSON; with a null auraDefaultColor the
        // `!!` throws here.
        customSelectedId = auraDefaultColor?.getSelectCustomColorId(controllerDir)!!
        if (currentMode == SINGLE_CUSTOM_MODE) { //custom
            if (customSelectedId >= 0) {
                updateCustomViews(customSelectedId)
                currentPickColor =
                    convertColorIntToColor(auraDefaultColor!!.getCustomColor(controllerDir, customSelectedId))
                updateRGBValue(currentPickColor)

                customModeInitProcessor()
            }
        } else if (currentMode == GRADIANT_MODE) { //gradient mode
            gradientSelectedId = 0
            gradientModeInitProcessor()
        } else if (currentMode == SINGLE_STANDARD_MODE) { //standard
            // When no standard swatch matches the current colour, isStandardColor returns -1 and
            // updateStandardViews(-1) leaves every swatch outlined in white.
            standardSelectId = isStandardColor()
            updateStandardViews(standardSelectId)
        }
        registerUSBDetached()
    }

    override fun onResume() {
        super.onResume()
        hideNavigationBar()
        hideStatusBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterUSBDetached()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Controller keys known to KEY_CODE are reported as handled except A and B, which return
        // false; any other key is passed to the base class.
        return if (KEY_CODE.byteToEnum(keyCode) !== KEY_CODE.KEY_NONE) {
            keyCode != KEY_CODE.KEY_A.keyCode && keyCode != KEY_CODE.KEY_B.keyCode
        } else super.onKeyUp(keyCode, event)
    }

    //region Alwan function & Event process
    //alwan control
    @Composable
    private fun InitAlwan() {
        // The wheel starts at currentPickColor, so onCreate's mode setup, which assigns it, must
        // come before this composition reads it.
        val alwanState =
            rememberAlwanState(selectedColor = convertAndroidColorToComposeColor(currentPickColor))
        // Changes are dropped while a synthetic tap is pending (counter not 0) or if fewer than
        // 200 ms have passed since the last accepted one; an accepted change updates the labels,
        // the device and the preferences in that order.
        Alwan(onColorChanged = { iColor ->
            if (icolorPickerEvent >= 3)
                icolorPickerEvent = 0
            if (System.currentTimeMillis() - lastTime > 200) {
                lastTime = System.currentTimeMillis()
                RLog.v("Color", "changed : $icolorPickerEvent")
                if (icolorPickerEvent == 0) {
                    currentPickColor = convertComposeColorToAndroidColor(iColor)
                    updateRGBValue(currentPickColor)
                    updateAsusDeviceColor()
                    updatePrefColor()
                }
            }
        }, state = alwanState, onValueClicked = {
            RLog.v("Color", "change start")
        }, onValueChanged = {
            RLog.v("Color", "change end")
            if (icolorPickerEvent == 0) {
                // Re-sends the last accepted currentPickColor when the user finishes a drag, so
                // labels, device and preferences end in step with it.
                updateRGBValue(currentPickColor)
                updateAsusDeviceColor()
                updatePrefColor()
            }
            if (icolorPickerEvent >= 3)
                icolorPickerEvent = 0
        })

    }
    //endregion

    //region UI function & event
    private fun getIntents() {
        val direction = intent.getStringExtra("controller_direction")
        val jsonString = intent.getStringExtra("default_color")
        // Gson parses the JSON into a preference object; all later per-side reads and writes go
        // through this object until saveColorPref stores it.
        this.auraDefaultColor =
            Gson().fromJson(jsonString, AuraPrefSetting.AuraDefaultColor::class.java)
        backupAuraDefaultColor = auraDefaultColor
        val isLeft = direction == "left"
        controllerDir = if (isLeft) LEFT else RIGHT
        if (isLeft) {
            findViewById<TextView>(R.id.tvLeftRight).setText(R.string.left_gu)
        } else {
            findViewById<TextView>(R.id.tvLeftRight).setText(R.string.right_gu)
        }
        // Mode is chosen by priority: random (only if flagged for this side and supported), then
        // gradient, then custom if the stored mode is custom and a custom slot is selected (id ≥
        // 0), otherwise standard.
        if (AsusDeviceManager.auraSetting().isRandomColor[controllerDir] == true && AsusDeviceManager.auraSetting()
                .isSupportRandom
        ) {
            currentMode = RANDOM_MODE
        } else if (AsusDeviceManager.auraSetting().isGradientColor[controllerDir] == true) {
            currentMode = GRADIANT_MODE
        } else {
            if (auraDefaultColor!!.getSelectColorMode(controllerDir) == SINGLE_CUSTOM_MODE)
                currentMode =
                    if (auraDefaultColor!!.getSelectCustomColorId(controllerDir) < 0) SINGLE_STANDARD_MODE else SINGLE_CUSTOM_MODE
            else currentMode = SINGLE_STANDARD_MODE
        }
        // Cloned arrays keep the edit buffer apart from the global settings arrays, so Cancel can
        // copy the backups back.
        colors = AsusDeviceManager.auraSetting().auraColor.clone()
        randoms = AsusDeviceManager.auraSetting().isRandomColor.clone()
        backupColors = colors.clone()
        backupRandoms = randoms.clone()
        backupAuraMode = AsusDeviceManager.auraSetting().auraMode
    }

    private fun initUI() {
        val stdColorReIds = arrayOf(
            R.color.red, R.color.orange, R.color.yellow, R.color.green,
            R.color.cyan, R.color.blue, R.color.magenta, R.color.black
        )
        val stdColorId = arrayOf(
            R.id.ivSingleColor0, R.id.ivSingleColor1, R.id.ivSingleColor2,
            R.id.ivSingleColor3, R.id.ivSingleColor4, R.id.ivSingleColor5,
            R.id.ivSingleColor6, R.id.ivSingleColor7
        )
        val pickColorId = arrayOf(
            R.id.ivCustomColor0, R.id.ivCustomColor1, R.id.ivCustomColor2, R.id.ivCustomColor3
        )
        val gradientColorId = arrayOf(R.id.ivGradientColor0, R.id.ivGradientColor1)

        // Each swatch's tag is its array index, which the click handlers parse back to index the
        // view arrays.
        for (i in 0 until stdColorId.count()) {
            stdColorViews[i] = findViewById(stdColorId[i])
            stdColorViews[i]!!.setBackgroundColor(getColor(stdColorReIds[i]))
            stdColorViews[i]?.setTag(i)
            stdColorViews[i]?.setOnClickListener(this::standardColorViewsOnClick)
        }
        for (i in 0 until pickColorId.count()) {
            pickColorViews[i] = findViewById(pickColorId[i])
            // Custom and gradient swatches show the stored per-side colours, falling back to 0
            // when no preference object exists.
            pickColorViews[i]!!.setBackgroundColor(auraDefaultColor?.getCustomColor(controllerDir, i) ?: 0)
            pickColorViews[i]?.setTag(i)
            pickColorViews[i]?.setOnClickListener(this::customColorViewsOnClick)
        }

        //gradient
        for (i in 0 until gradientColorId.count()) {
            gradientColorViews[i] = findViewById(gradientColorId[i])
            gradientColorViews[i]!!.setBackgroundColor(auraDefaultColor?.getGradientColor(controllerDir, i) ?: 0)
            gradientColorViews[i]?.setTag(i)
            gradientColorViews[i]?.setOnClickListener(this::gradientColorViewsOnClick)
        }

        pickColorValue[0] = findViewById(R.id.ivCustomColorR)
        pickColorValue[1] = findViewById(R.id.ivCustomColorG)
        pickColorValue[2] = findViewById(R.id.ivCustomColorB)
        for (i in 0 until 3) {
            pickColorValue[i]?.setBackgroundColor(0)
            pickColorValue[i]?.setTag(i)
            pickColorValue[i]?.setOnClickListener(this::showNumericKeyboardDialog)
        }

        // OK stays disabled until some handler sends a colour or mode to the device.
        findViewById<Button>(R.id.btnOk).isEnabled = false

        standardLayout = findViewById(R.id.layoutStandardColor)
        pickLayout = findViewById(R.id.layoutCustomColor)
        lightChooseLayout = findViewById(R.id.layoutLightChoose)
    }

    /**
     * Selecting a standard swatch always pushes its colour to the device, even if it matches the
     * current one, and records the index as the stored standard choice.
     */
    fun standardColorViewsOnClick(view: View) {
        val iCheck = view.getTag().toString().toInt()
        updateStandardViews(iCheck)
        standardSelectId = iCheck
        currentPickColor = stdColorViews[iCheck]!!.getBackgroundColor()
        updateAsusDeviceColor()
        if (standardSelectId >= 0) {
            findViewById<Button>(R.id.btnOk).isEnabled = true
            auraDefaultColor?.setSelectStandardColorId(controllerDir, standardSelectId)
        }
    }

    fun customColorViewsOnClick(view: View) {
        val iCheck = view.getTag().toString().toInt()
        if (iCheck >= 0) {
            updateCustomViews(iCheck)
            customSelectedId = iCheck
            // Only a swatch whose colour differs from the current pick moves the wheel and pushes
            // to the device; clicking a same-coloured swatch just moves the outline.
            if (currentPickColor != pickColorViews[iCheck]!!.getBackgroundColor()) {
                currentPickColor = pickColorViews[iCheck]!!.getBackgroundColor()
                updateAsusDeviceColor()
                updateRGBValue(currentPickColor)
                hsvTouchEventToAlwan(currentPickColor, false)
                findViewById<Button>(R.id.btnOk).isEnabled = true
                auraDefaultColor?.setSelectCustomColorId(controllerDir, customSelectedId)
            }
        }
    }

    /**
     * Unlike the custom handler, choosing a gradient end only loads its colour into the labels and
     * wheel; nothing is sent to the device until the colour is edited.
     */
    fun gradientColorViewsOnClick(view: View) {
        val iCheck = view.getTag().toString().toInt()
        if (iCheck >= 0) {
            updateGradientViews(iCheck)
            gradientSelectedId = iCheck
            if (currentPickColor != gradientColorViews[iCheck]!!.getBackgroundColor()) {
                currentPickColor = gradientColorViews[iCheck]!!.getBackgroundColor()
                updateRGBValue(currentPickColor)
                hsvTouchEventToAlwan(currentPickColor, false)
                return
            }
        }
    }

    /**
     * Outlines the chosen index and records it as gradientSelectedId; an index outside 0..1 whites
     * both and leaves the id unchanged. The custom and standard variants below do the same for 4
     * and 8 swatches.
     */
    private fun updateGradientViews(iCheck: Int) {
        for (i in 0 until 2) {
            if (i == iCheck) {
                gradientColorViews[i]?.setOuterOutlineColor(getColor(R.color.selected))
                gradientSelectedId = i
            } else {
                gradientColorViews[i]?.setOuterOutlineColor(getColor(R.color.white))
            }
        }
    }

    private fun updateCustomViews(iCheck: Int) {
        for (i in 0 until 4) {
            if (i == iCheck) {
                pickColorViews[i]?.setOuterOutlineColor(getColor(R.color.selected))
                customSelectedId = i
            } else {
                pickColorViews[i]?.setOuterOutlineColor(getColor(R.color.white))
            }
        }
    }

    private fun updateStandardViews(iCheck: Int) {
        for (i in 0 until 8) {
            if (i == iCheck) {
                stdColorViews[i]?.setOuterOutlineColor(getColor(R.color.selected))
                standardSelectId = i
            } else {
                stdColorViews[i]?.setOuterOutlineColor(getColor(R.color.white))
            }
        }
    }
    //endregion

    //region pref operation (save/cancel)
    private fun saveColorPref() {
        val pref = AuraPrefSetting()
        pref.init(this)
        // Copies the swatch backgrounds into the preference object first, so the saved entry
        // matches what is on screen.
        updatePrefColorArray()
        // The preference entry is keyed by the Aura mode captured when the activity opened, not by
        // any mode chosen since.
        val id: Int = LightUIHelper.getLightMenusId(backupAuraMode)
        pref.setAuraDefaultColor(id, auraDefaultColor!!)
    }

    fun btnOkOnClick(view: View) {
        // Commits all four working slots to the global settings; the device itself already shows
        // them from the live previews.
        for (i in 0 until 4)
            AsusDeviceManager.auraSetting().auraColor[i] = colors[i]
        AsusDeviceManager.auraSetting().isCheckGradientColor()
        saveColorPref()

        finish()
    }

    //restore the backup colors
    fun btnCancelOnClick(view: View) {
        for (i in 0 until 4)
            // Restores the global colours, random flags and Aura mode, then resends them to the
            // device if it is initialised; only the left-side random flag is used for
            // setRandomMode.
            AsusDeviceManager.auraSetting().auraColor[i] = backupColors[i]
        AsusDeviceManager.auraSetting().isRandomColor = backupRandoms.clone()
        AsusDeviceManager.auraSetting().isCheckGradientColor()
        AsusDeviceManager.auraSetting().auraMode = backupAuraMode
        if (AsusDeviceManager.asusDeviceInit()) {
            AsusDeviceManager.getAsusDevice()
                .setAuraColor(backupColors[0]!!, backupColors[1]!!, backupColors[2]!!, backupColors[3]!!)
            AsusDeviceManager.getAsusDevice().setRandomMode(backupRandoms[0]!!)
            // The Aura mode is resent only when the settings report rainbow mode.
            if (AsusDeviceManager.auraSetting().isRainbowMode)
                AsusDeviceManager.getAsusDevice().setAuraMode(AsusDeviceManager.auraSetting().auraMode)
        }
        finish()
    }

    private fun updateAsusDeviceColor() {
        // In custom mode nothing is sent unless the selected custom slot is marked used; the
        // numeric dialog sets that flag before calling here.
        if (currentMode == SINGLE_CUSTOM_MODE) { //custom color mode
            if (!auraDefaultColor?.getCustomUsed(controllerDir, customSelectedId)!!)
                return
        }
        updateColorArray()
        if (AsusDeviceManager.asusDeviceInit()) {
            // All four slots are sent together, so every slot of `colors` must be non-null at this
            // point.
            AsusDeviceManager.getAsusDevice().setAuraColorWithoutResponseAndReplace(
                colors[0]!!, colors[1]!!, colors[2]!!, colors[3]!!
            )
        }
        findViewById<Button>(R.id.btnOk).isEnabled = true
    }
    //endregion

    //region RGB update function & event
    private fun updateRGBValue(inColor: Color?) {
        // Standard mode has no RGB labels to fill, so the call is a no-op there.
        if (currentMode != SINGLE_STANDARD_MODE) {
            val color = inColor ?: currentPickColor
            RLog.v(TAG, "updateRGBValue: $color")
            // Channels are floats from 0 to 1, scaled and rounded; for example red 0.5 gives
            // 127.5, which rounds to 128.
            pickColorValue[0]?.setText((color.red() * 255).roundToInt().toString())
            pickColorValue[1]?.setText(
                (color.green() * 255).roundToInt().toString()
            )
            pickColorValue[2]?.setText(
                (color.blue() * 255).roundToInt().toString()
            )
            RLog.v(TAG, "RGB: ${pickColorValue[0]?.text}, ${pickColorValue[1]?.text}, ${pickColorValue[2]?.text}")

            // Repaints the selected custom or gradient swatch, which is the value updatePrefColor
            // later reads back.
            if (currentMode == SINGLE_CUSTOM_MODE && customSelectedId >= 0) { //single pick mode
                pickColorViews[customSelectedId]?.setBackgroundColor(color.toArgb())
            } else if (currentMode == GRADIANT_MODE && gradientSelectedId >= 0) //gradient pick mode
                gradientColorViews[gradientSelectedId]?.setBackgroundColor(color.toArgb())
        }
    }
    //endregion

    //region Color Array function

    private fun updateColorArray() {
        // Picks the slots that belong to the current side. For example, single mode on the RIGHT
        // without comet flash writes slots 2 and 3, comet flash writes only slot 1, and gradient
        // end 1 on the RIGHT writes slot 3. Random mode writes nothing.
        val updateIndex = when (currentMode) {
            SINGLE_STANDARD_MODE, SINGLE_CUSTOM_MODE ->
                if (controllerDir == LEFT)
                    if (AsusDeviceManager.auraSetting().isCometFlashMode)
                        arrayOf(0)
                    else
                        arrayOf(0, 1)
                else
                    if (AsusDeviceManager.auraSetting().isCometFlashMode)
                        arrayOf(1)
                    else
                        arrayOf(2, 3)
            GRADIANT_MODE ->
                if (controllerDir == LEFT)
                    arrayOf(gradientSelectedId)
                else
                    arrayOf(gradientSelectedId + 2)
            else -> arrayOf()
        }
        for (i in updateIndex.indices) {
            colors[updateIndex[i]] = currentPickColor
        }
    }

    /**
     * Loads the stored gradient pair of one side into its two `colors` slots; other modes leave
     * `colors` untouched.
     */
    private fun refreshColorsFromAsusDefault(mode: Int, dir: Int) {
        if (mode == GRADIANT_MODE) {
            when (dir) {
                LEFT -> {
                    colors[0] = convertColorIntToColor(auraDefaultColor!!.getGradientColor(LEFT, 0))
                    colors[1] = convertColorIntToColor(auraDefaultColor!!.getGradientColor(LEFT, 1))
                }
                RIGHT -> {
                    colors[2] = convertColorIntToColor(auraDefaultColor!!.getGradientColor(RIGHT, 0))
                    colors[3] = convertColorIntToColor(auraDefaultColor!!.getGradientColor(RIGHT, 1))

                }
            }
        }
    }

    private fun refreshColorArray() {
        colors = AsusDeviceManager.auraSetting().auraColor.clone()
    }

    /**
     * Reads the colour from the selected swatch view, so it must follow updateRGBValue, which
     * paints that view. Custom mode also marks the slot used and stores custom as the side's mode.
     */
    private fun updatePrefColor() {
        if (currentMode == SINGLE_CUSTOM_MODE) {
            auraDefaultColor?.setSelectCustomColorId(controllerDir, customSelectedId)
            auraDefaultColor?.setCustomColor(
                controllerDir, customSelectedId,
                convertColorToColorInt(pickColorViews[customSelectedId]!!.getBackgroundColor())
            )
            auraDefaultColor?.setCustomUsed(controllerDir, customSelectedId, true)
            auraDefaultColor!!.setSelectColorMode(controllerDir, SINGLE_CUSTOM_MODE)
        } else if (currentMode == GRADIANT_MODE) {
            auraDefaultColor?.setGradientColor(
                controllerDir, gradientSelectedId,
                convertColorToColorInt(gradientColorViews[gradientSelectedId]!!.getBackgroundColor())
            )
            auraDefaultColor!!.setSelectColorMode(controllerDir,
                GRADIANT_MODE
            )
        }
    }

    /**
     * Saves every swatch of the active mode rather than only the selected one; standard mode only
     * stores the selected index.
     */
    private fun updatePrefColorArray() {
        if (currentMode == SINGLE_CUSTOM_MODE) {
            for (i in pickColorViews.indices) {
                auraDefaultColor?.setCustomColor(
                    controllerDir, i,
                    convertColorToColorInt(pickColorViews[i]?.getBackgroundColor()!!)
                )
            }
            auraDefaultColor?.setSelectCustomColorId(controllerDir, customSelectedId)
        } else if (currentMode == GRADIANT_MODE) {
            for (i in 0 until 2) {
                auraDefaultColor?.setGradientColor(
                    controllerDir, i,
                    convertColorToColorInt(gradientColorViews[i]!!.getBackgroundColor())
                )
            }
        } else if (currentMode == SINGLE_STANDARD_MODE) {
            auraDefaultColor?.setSelectStandardColorId(controllerDir, standardSelectId)
        }
    }
    //endregion

    //region UI Event function

    fun radioColorTypeOnClick(view: View) {
         // Switching to custom passes false so the wheel keeps its position instead of jumping to
         // the stored swatch.
         if (view.getId() == R.id.radioCustomColor) {
             currentMode = SINGLE_CUSTOM_MODE
             updateColorModeUI(currentMode)
             switchCustomModeInit(false)
             return
         }
        if (view.getId() == R.id.radioStandardColor) {
            currentMode = SINGLE_STANDARD_MODE
            updateColorModeUI(currentMode)
            switchStandardModeInit()
        }
    }

    private fun showSelectColorModeDialog() {
        val selection = ArrayList<CharSequence>()
        val modeIndex = ArrayList<Int?>()
        val auraMode = AsusDeviceManager.auraSetting().auraMode
        // Builds the choice list from the bits of the mode's supported colour types. For example,
        // a type with the SINGLE and RANDOM bits gives the list [single, random] with mode ids [0,
        // 3]. The preselected row stays 0 unless the current mode is gradient or random.
        val auraSupportColorType = getAuraModeSupportColorType(auraMode)
        var checkIndex = 0
        if (auraSupportColorType.type and AURA_COLOR_TYPE.SINGLE.type == AURA_COLOR_TYPE.SINGLE.type) {
            selection.add(getString(R.string.single))
            modeIndex.add(SINGLE_STANDARD_MODE)
        }
        if(auraSupportColorType.type and AURA_COLOR_TYPE.GRADIENT.type == AURA_COLOR_TYPE.GRADIENT.type) {
            selection.add(getString(R.string.gradient))
            modeIndex.add(GRADIANT_MODE)
            if (currentMode == GRADIANT_MODE) {
                checkIndex = selection.size - 1
            }
        }
        if (auraSupportColorType.type and AURA_COLOR_TYPE.RANDOM.type == AURA_COLOR_TYPE.RANDOM.type) {
            selection.add(getString(R.string.random))
            modeIndex.add(RANDOM_MODE)
            if (currentMode == RANDOM_MODE) {
                checkIndex = selection.size - 1
            }
        }
        var whichSelect = checkIndex
        val builder = AlertDialog.Builder(this, R.style.SingeChooseDialogStyle)
            .setTitle(getString(R.string.choose_a_mode))
        builder.setSingleChoiceItems(selection.toTypedArray(), checkIndex) { dialog, which ->
            whichSelect = which
        }
        builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->
            if(currentMode == RANDOM_MODE) {
                if(modeIndex[whichSelect] == RANDOM_MODE) {

                } else if(modeIndex[whichSelect] == SINGLE_STANDARD_MODE) {
                    switchRandomToSingleModeInit()
                } else if(modeIndex[whichSelect] == GRADIANT_MODE) {
                    switchRandomToGradientModeInit()
                }
            }
            currentMode = modeIndex[whichSelect]!!
            // Random mode is switched on or off on the device for every choice, including choosing
            // random again.
            randomModeProcessor(currentMode == RANDOM_MODE)
            if (currentMode == GRADIANT_MODE) {
                switchGradientModeInit()
            } else if(currentMode!= RANDOM_MODE) {
                // The single entry is stored as the standard id; here it becomes custom if the
                // side has any custom colour, else standard.
                if(auraDefaultColor?.getHaveCustomColor(controllerDir)!!) {
                    currentMode = SINGLE_CUSTOM_MODE
                    switchCustomModeInit()
                } else {
                    currentMode = SINGLE_STANDARD_MODE
                    switchStandardModeInit()
                }
            }
            updateColorModeUI(currentMode)
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }
        builder.show()
    }

    fun updateColorModeUI(mode: Int) {
        // isCustomMode is true for standard or custom, which show the single-colour layout.
        // isSingleMode is true for gradient or custom, which show the pick layout.
        val isCustomMode = mode == SINGLE_STANDARD_MODE || mode == SINGLE_CUSTOM_MODE
        val isSingleMode = mode == GRADIANT_MODE || mode == SINGLE_CUSTOM_MODE

        // The button label is indexed by mode id into the color_type_menu string array, so that
        // array's order must follow the mode constants.
        findViewById<Button>(R.id.btnSelectColorMode).text = this.resources?.getStringArray(R.array.color_type_menu)?.get(currentMode)
        findViewById<ConstraintLayout>(R.id.layoutSingleColorMode).visibility = if (isCustomMode) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_random_msg).visibility = if (mode == RANDOM_MODE) View.VISIBLE else View.INVISIBLE
        standardLayout?.visibility = if(mode == SINGLE_STANDARD_MODE) View.VISIBLE else View.INVISIBLE
        pickLayout?.visibility = if(isSingleMode) View.VISIBLE else View.INVISIBLE


        for (i in pickColorViews.indices) {
            pickColorViews[i]?.visibility = if(mode != GRADIANT_MODE) View.VISIBLE else View.INVISIBLE
        }
        for (i in gradientColorViews.indices) {
            gradientColorViews[i]?.visibility = if(mode == GRADIANT_MODE) View.VISIBLE else View.INVISIBLE
        }
        // Swatches are repainted from the stored preferences on every mode change, which is why
        // edits are written back through updatePrefColor as they happen.
        for (i in gradientColorViews.indices) {
            if (gradientColorViews[i] != null)
                gradientColorViews[i]!!.setBackgroundColor(auraDefaultColor!!.getGradientColor(controllerDir, i))
        }
        for (i in pickColorViews.indices) {
            if (pickColorViews[i] != null)
                pickColorViews[i]!!.setBackgroundColor(auraDefaultColor!!.getCustomColor(controllerDir, i))
        }
        // Every mode other than custom checks the standard radio button.
        if(mode == SINGLE_CUSTOM_MODE) {
            findViewById<RadioButton>(R.id.radioCustomColor).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.radioStandardColor).isChecked = true
        }


        lightChooseLayout?.requestLayout()
        standardLayout?.requestLayout()
        pickLayout?.requestLayout()
    }

    private fun randomModeProcessor(isRandom: Boolean) {
        // Without an initialised device nothing is sent and OK stays as it was.
        if (!AsusDeviceManager.asusDeviceInit()) //device init
            return
        AsusDeviceManager.getAsusDevice().setRandomMode(isRandom)
        findViewById<Button>(R.id.btnOk).isEnabled = true
    }

    private fun customModeInitProcessor() {
        // A stored id of 0 or below selects slot 0; updateCustomViews also sets customSelectedId,
        // which the next line relies on.
        if (auraDefaultColor?.getSelectCustomColorId(controllerDir)!! > 0)
            updateCustomViews(auraDefaultColor?.getSelectCustomColorId(controllerDir)!!)
        else
            updateCustomViews(0)
        currentPickColor = pickColorViews[customSelectedId]!!.getBackgroundColor()
        updateRGBValue(currentPickColor)
        hsvTouchEventToAlwan(currentPickColor, false)
    }

    private fun gradientModeInitProcessor() {
        for (i in 0 until 2) {
            // Called from onCreate only in gradient mode, so the swatches take the live device
            // slots. For example, the RIGHT side (dir 1) reads slots 2 and 3.
            if(currentMode != GRADIANT_MODE)
                gradientColorViews[i]?.setBackgroundColor(auraDefaultColor?.getGradientColor(controllerDir, i)!!)
            else
                gradientColorViews[i]?.setBackgroundColor(colors[controllerDir * 2 + i]!!.toArgb())
        }
        auraDefaultColor!!.setSelectColorMode(controllerDir, GRADIANT_MODE)
        updateGradientViews(0)
        currentPickColor = gradientColorViews[gradientSelectedId]!!.getBackgroundColor()
        updateRGBValue(currentPickColor)
    }

    private fun switchGradientModeInit() {
        // Reads the pick colour from the gradient view before the stored pair is loaded into
        // `colors`. updateAsusDeviceColor then overwrites the selected end with that pick colour
        // and sends all four slots.
        auraDefaultColor!!.setSelectColorMode(controllerDir, GRADIANT_MODE)
        updateGradientViews(0)
        currentPickColor = gradientColorViews[gradientSelectedId]!!.getBackgroundColor()
        refreshColorsFromAsusDefault(GRADIANT_MODE, controllerDir)
        updateRGBValue(currentPickColor)
        hsvTouchEventToAlwan(currentPickColor, false)
        updateAsusDeviceColor()
    }

    private fun switchRandomToSingleModeInit() {
        var color0:Color = Color()
        var color1:Color = Color()
        // For each side, uses the selected custom colour if the side has any custom colour,
        // otherwise the standard swatch at its stored index. That index must be 0..7, or the array
        // access fails.
        if(auraDefaultColor?.getHaveCustomColor(LEFT)!!) {
            auraDefaultColor!!.setSelectColorMode(LEFT, SINGLE_CUSTOM_MODE)
            color0 = convertColorIntToColor(auraDefaultColor!!.getCustomColor(LEFT, auraDefaultColor!!.getSelectCustomColorId(LEFT)))
        } else {
            auraDefaultColor!!.setSelectColorMode(LEFT, SINGLE_STANDARD_MODE)
            color0 = stdColorViews[auraDefaultColor!!.getSelectStandardColorId(LEFT)]!!.getBackgroundColor()
        }

        if(auraDefaultColor?.getHaveCustomColor(RIGHT)!!) {
            auraDefaultColor!!.setSelectColorMode(RIGHT, SINGLE_CUSTOM_MODE)
            color1 = convertColorIntToColor(auraDefaultColor!!.getCustomColor(RIGHT, auraDefaultColor!!.getSelectCustomColorId(RIGHT)))
        } else {
            auraDefaultColor!!.setSelectColorMode(RIGHT, SINGLE_STANDARD_MODE)
            color1 = stdColorViews[auraDefaultColor!!.getSelectStandardColorId(RIGHT)]!!.getBackgroundColor()
        }

        // Comet flash mode uses one slot per side, 0 for left and 1 for right; otherwise each
        // side's colour fills both of its slots.
        if (AsusDeviceManager.auraSetting().isCometFlashMode) {
            colors[0] = color0
            colors[1] = color1
        } else {
            colors[0] = color0
            colors[1] = color0
            colors[2] = color1
            colors[3] = color1
        }
        standardSelectId = auraDefaultColor!!.getSelectStandardColorId(controllerDir)
    }
    private fun switchRandomToGradientModeInit() {
        // Both sides are switched to gradient and both stored pairs loaded, because random mode
        // had covered both controllers.
        auraDefaultColor!!.setSelectColorMode(LEFT, GRADIANT_MODE)
        auraDefaultColor!!.setSelectColorMode(RIGHT, GRADIANT_MODE)
        updateGradientViews(0)
        currentPickColor = gradientColorViews[gradientSelectedId]!!.getBackgroundColor()
        refreshColorsFromAsusDefault(GRADIANT_MODE, LEFT)
        refreshColorsFromAsusDefault(GRADIANT_MODE, RIGHT)
        updateRGBValue(currentPickColor)
        hsvTouchEventToAlwan(currentPickColor, false)
        updateAsusDeviceColor()
    }

    private fun switchCustomModeInit(changeColorPick: Boolean = true) {
        customSelectedId = auraDefaultColor?.getSelectCustomColorId(controllerDir)!!
        RLog.v(TAG, "customSelectId: $customSelectedId")
        if (customSelectedId >= 0) {
            // Both branches select the swatch and load its colour; only a slot marked used also
            // stores custom as the side's mode. A negative stored id does nothing.
            if (auraDefaultColor?.getCustomUsed(controllerDir, customSelectedId)!!) { //check store custom color
                auraDefaultColor!!.setSelectColorMode(controllerDir, SINGLE_CUSTOM_MODE)
                updateCustomViews(customSelectedId)
                currentPickColor = pickColorViews[customSelectedId]!!.getBackgroundColor()
                updateRGBValue(currentPickColor)
                if(changeColorPick)
                    hsvTouchEventToAlwan(currentPickColor, false)
            } else {
                updateCustomViews(customSelectedId)
                currentPickColor = pickColorViews[customSelectedId]!!.getBackgroundColor()
                updateRGBValue(currentPickColor)
                if(changeColorPick)
                    hsvTouchEventToAlwan(currentPickColor, false)
            }
        }
    }

    private fun switchStandardModeInit() {
        // A negative stored index leaves everything unchanged; otherwise the swatch colour is sent
        // to the device right away.
        standardSelectId = auraDefaultColor?.getSelectStandardColorId(controllerDir)!!
        RLog.v(TAG, "standardSelectId: $standardSelectId")
        if (standardSelectId >= 0) {
            auraDefaultColor!!.setSelectColorMode(controllerDir, SINGLE_STANDARD_MODE)
            updateStandardViews(standardSelectId)
            currentPickColor = stdColorViews[standardSelectId]!!.getBackgroundColor()
            updateAsusDeviceColor()
            auraDefaultColor!!.setSelectStandardColorId(controllerDir, standardSelectId)
        }
    }

    fun btnSelectColorModeOnClick(view: View) {
        showSelectColorModeDialog()
    }

    private fun showNumericKeyboardDialog(v: View) {
        val iCheck = v.getTag().toString().toInt()
        val mBuilder = AlertDialog.Builder(this)
        val numericDialog = layoutInflater.inflate(R.layout.dialog_edit, null)
        val inputText = numericDialog.findViewById<EditText>(R.id.edit_text_numeric)
        // The dialog opens with the label's current text, or "0" when it is empty.
        if (pickColorValue[iCheck]?.text == null || pickColorValue[iCheck]?.text?.length == 0)
            inputText.setText("0")
        else
            inputText.setText(pickColorValue[iCheck]?.text ?: "0")

        mBuilder.setView(numericDialog)
        mBuilder.setPositiveButton("OK") { dialog, which ->
            val channel = try {
                // Typed values are scaled to 0..1 and clamped: "128" gives about 0.502, "300"
                // gives 1.0, "-5" gives 0, and text that cannot be parsed gives 0.
                val color = inputText.text.toString().toFloat() / 255f
                if (color < 0f) 0f else if (color > 1f) 1f else color
            } catch (e: Exception) {
                0f
            }
            when (iCheck) {
                0 -> {
                    touchEventColor = Color.valueOf(
                        channel,
                        currentPickColor.green(),
                        currentPickColor.blue()
                    )
                }
                1 -> {
                    touchEventColor = Color.valueOf(
                        currentPickColor.red(),
                        channel,
                        currentPickColor.blue()
                    )
                }
                2 -> {
                    touchEventColor = Color.valueOf(
                        currentPickColor.red(),
                        currentPickColor.green(),
                        channel
                    )
                }
            }
            // The custom slot is marked used before updateAsusDeviceColor, because in custom mode
            // that method returns early for unused slots.
            auraDefaultColor?.setSelectCustomColorId(controllerDir, customSelectedId)
            auraDefaultColor?.setCustomUsed(controllerDir, customSelectedId, true)
            // The label and swatch are painted before currentPickColor changes, and
            // updatePrefColor must come after, since it reads the repainted swatch.
            updateRGBValue(touchEventColor)
            currentPickColor = touchEventColor
            updateAsusDeviceColor()
            updatePrefColor()

            dialog?.dismiss()
            hsvTouchEventToAlwan(touchEventColor, false)
            findViewById<Button>(R.id.btnOk).isEnabled = true
        }
        mBuilder.setNegativeButton("Cancel", null)
        mBuilder.create().show()
    }

    private fun clickTouchEventToAlwan(x: Float, y: Float) {
        // Synthesises a tap as a DOWN and an UP at the same point in view coordinates, so Alwan
        // handles it like a user touch.
        composeView!!.dispatchTouchEvent(
            MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN,
                x,
                y,
                0
            )
        )
        composeView!!.dispatchTouchEvent(
            MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP,
                x,
                y,
                0
            )
        )
        // Advances the suppression counter only for synthetic taps armed by hsvTouchEventToAlwan.
        // After the hue tap it becomes 2, and after the delayed square tap it becomes 3, which the
        // next wheel callback resets to 0.
        if (icolorPickerEvent > 0)
            icolorPickerEvent++
    }

    private fun hsvTouchEventToAlwan(color: Color, inputColor: Boolean) {
        val hsv = colorRgbToHsv(color)
        val width = composeView!!.width

        val x = width / 2f

        val r = width / 2.0
        // The hue point lies at 0.95 of the radius from the centre (r, r), at (360 − hue) degrees.
        // For example, a width of 400 and hue 0 give cos 1 and sin 0, so the tap lands at (390,
        // 200).
        val hX = r * (1.00 + 0.95 * cos((360 - hsv[0]) / 360 * (2) * PI)) // for hsv X
        val hY = r * (1.00 + 0.95 * sin((360 - hsv[0]) / 360 * (2) * PI)) // for hsv Y

        // side length of the saturation/value square inside the hue ring
        val squareSide = abs(0.7f * x * 0.85f * 2 * cos(PI / 4)).toFloat()
        // Saturation runs left to right and value bottom to top around the centre. With a width of
        // 400 the side is about 168.3, so s = 1 and v = 1 map to about (284.1, 115.8).
        val sX = squareSide * (hsv[1] - 0.5f) + x
        val sY = squareSide * (0.5f - hsv[2]) + x

        // Every caller passes false, so the counter is armed at 1 and the wheel callbacks
        // triggered by these taps are ignored.
        icolorPickerEvent = if(inputColor) 0 else 1
        RLog.v(
            TAG,
            "Hue r:$x, x:$hX, y:$hY, hsv:${hsv[0]}, ${hsv[1]}, ${hsv[2]}")
        clickTouchEventToAlwan(hX.toFloat(), hY.toFloat())
        // The saturation/value tap is posted 300 ms after the hue tap on the main looper, so the
        // two taps are handled one after the other.
        Handler(Looper.getMainLooper()).postDelayed({ clickTouchEventToAlwan(sX, sY) }, 300)
    }
    //endregion

    //region other function & event
    fun isStandardColor(): Int {
        // Returns the first standard swatch equal to the side's first slot (slot dir in comet
        // flash mode, slot dir*2 otherwise), or -1 if none match.
        for (i in stdColorViews.indices) {
            if (AsusDeviceManager.auraSetting().isCometFlashMode) {
                if (stdColorViews[i]!!.getBackgroundColor() == colors[controllerDir])
                    return i
            } else {
                if (stdColorViews[i]!!.getBackgroundColor() == colors[controllerDir * 2])
                    return i
            }
        }
        return -1
    }
    //endregion
}
