/*
 * Shows and edits the device lighting settings held in AsusDeviceManager.auraSetting(): mode,
 * brightness, speed, direction and colors. User input goes from click and checked-change listeners
 * into that shared setting object and, when asusDeviceInit() is true, on to commands on
 * getAsusDevice(). Replies arrive through mLightHandler, which switches to the UI thread to
 * redraw. All view fields are bound in onViewCreated, and every update method reads them
 * afterwards. layoutSettingVisible picks which of the four setting panels appear and where, and
 * setKeyFocusSequence rewires D-pad focus order for the mode shown.
 */
package com.teltario.tessen.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.work.Data

import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.IAsusLightHandler
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.AURA_BRIGHTNESS
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.AURA_MODE
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.AURA_SPEED

import com.teltario.rog.libroglogger.RLog
import com.teltario.tessen.AuraPrefSetting
import com.teltario.tessen.LightChooseActivity
import com.teltario.tessen.LightUIHelper
import com.teltario.tessen.R
import com.teltario.tessen.RainbowChooseActivity
import com.teltario.tessen.RainbowDrawable
import com.teltario.tessen.UpdateFirmwareDialog
import com.google.gson.Gson

class LightFragment : Fragment() {

    /**
     * Mode the screen is laid out for. onAuraModeComplete and the mode dialog's OK button update
     * it; both mode fields start from the shared setting when the fragment is constructed.
     */
    var currentAuraMode: AURA_MODE = AsusDeviceManager.auraSetting().auraMode
    /**
     * Holds the menu choice while the mode dialog is open; Cancel puts it back to currentAuraMode.
     */
    var newAuraMode: AURA_MODE = AsusDeviceManager.auraSetting().auraMode
    var btnSelectLight: Button? = null

    /**
     * ImageViews used as radio buttons through the custom user_checked_state drawable state; index
     * i matches the enum ordinal and the numeric view tag read in radioBrightnessClick (same for
     * radioSpeed).
     */
    var radioBrightness = arrayOfNulls<ImageView>(5)
    var radioSpeed = arrayOfNulls<ImageView>(3)
    var radioDirection = arrayOfNulls<RadioButton>(2)
    var radioGroupDirection: RadioGroup? = null
    var radioGroupBreathing: RadioGroup? = null

    /**
     * Index order is color, brightness, speed, direction panel; layoutSettingVisible uses the same
     * index into its position arrays.
     */
    var layoutAuraSetting: Array<ConstraintLayout?> = arrayOfNulls(4)
    /**
     * Anchors in order left-top, left-bottom, right-top, right-bottom; layoutSettingVisible pins
     * panels to them by this index.
     */
    var layoutAnchor: Array<View?> = arrayOfNulls(4)
    var layoutAura: ConstraintLayout? = null
    var tvLeftColor: TextView? = null
    var tvRightColor: TextView? = null
    var ivLeftColorBorder: View? = null
    var ivRightColorBorder: View? = null
    
    /**
     * True only while updateDirectionView sets radio buttons from code, so the checked-change
     * listener does not send that change back to the device as a new mode.
     */
    var updateDirectionByAuraMode = false
    /**
     * Must get init(requireContext()) in onViewCreated before loadFromPref in onResume or any
     * other use.
     */
    var auraPref = AuraPrefSetting()

    companion object {
        const val TAG: String = "LightingFragment"
    }

    /**
     * In rainbow mode the left swatch shows a rainbow drawable and the right swatch and its labels
     * are hidden. Otherwise each swatch shows "random" text on a transparent background, a
     * left-to-right gradient, or a solid color. The left swatch draws on auraColor[0..1] and
     * getColor(0); the right swatch draws on auraColor[2..3] and getColor(1) or getColor(2).
     */
    private fun updateColorView() {
        val rainbowMode = AsusDeviceManager.auraSetting().isRainbowMode
        RLog.v(TAG, "isRainbowMode : $rainbowMode")
        activity?.findViewById<TextView>(R.id.tvl)?.visibility =
            if (!rainbowMode) View.VISIBLE else View.INVISIBLE
        activity?.findViewById<TextView>(R.id.tvr)?.visibility =
            if (!rainbowMode) View.VISIBLE else View.INVISIBLE
        activity?.findViewById<View>(R.id.ivRightColorBorder)?.visibility =
            if (!rainbowMode) View.VISIBLE else View.INVISIBLE

        tvRightColor?.visibility = if (!rainbowMode) View.VISIBLE else View.INVISIBLE

        // Cleared first so a "random" label from an earlier state does not stay on a swatch that
        // now shows a color.
        tvLeftColor?.text = ""
        tvRightColor?.text = ""

        if (rainbowMode) {
            val rainbowModeIndex = AURA_MODE.rainbowModeIndex(AsusDeviceManager.auraSetting().auraMode);
            // An index outside 0..6 leaves the left swatch background as it was.
            if (rainbowModeIndex in 0..6) {
                tvLeftColor?.background = RainbowDrawable.getRainbowDrawable(rainbowModeIndex)
            }
            layoutAura?.requestLayout()
        } else {
            //left
            if (AsusDeviceManager.auraSetting().isRandomColor[0] == true && AsusDeviceManager.auraSetting().isSupportRandom) {
                tvLeftColor?.setBackgroundColor(Color.TRANSPARENT)
                tvLeftColor?.text = getString(R.string.random)
            } else if (AsusDeviceManager.auraSetting().isGradientColor[0] == true) {
                // The gradient flag needs both colors of the pair set; the !! throws
                // NullPointerException if either is null.
                val gradientColor = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(
                        AsusDeviceManager.auraSetting().auraColor[0]?.toArgb()!!,
                        AsusDeviceManager.auraSetting().auraColor[1]?.toArgb()!!
                    )
                )
                tvLeftColor?.background = gradientColor
            } else {
                tvLeftColor?.setBackgroundColor(AsusDeviceManager.auraSetting().getColor(0).toArgb())
            }
            //right
            if (AsusDeviceManager.auraSetting().isRandomColor[1] == true && AsusDeviceManager.auraSetting().isSupportRandom) {
                tvRightColor?.setBackgroundColor(Color.TRANSPARENT)
                tvRightColor?.text = getString(R.string.random)
            } else if (AsusDeviceManager.auraSetting().isGradientColor[1] == true) {
                val gradientColor = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(
                        AsusDeviceManager.auraSetting().auraColor[2]?.toArgb()!!,
                        AsusDeviceManager.auraSetting().auraColor[3]?.toArgb()!!
                    )
                )
                tvRightColor?.background = gradientColor
            } else if (AsusDeviceManager.auraSetting().isCometFlashMode) {
                tvRightColor?.setBackgroundColor(AsusDeviceManager.auraSetting().getColor(1).toArgb())
            } else {
                tvRightColor?.setBackgroundColor(AsusDeviceManager.auraSetting().getColor(2).toArgb())
            }
            layoutAura?.requestLayout()
        }
    }

    /**
     * Breathing modes use the radio_breathing buttons and the "style" label. Comet, flash and
     * rainbow modes check radioDirection[0] when isReverseMode() is true, and all other modes
     * check radioDirection[1]. The guard flag is raised around the changes so the shared listener
     * ignores them.
     */
    private fun updateDirectionView() {
        RLog.v(TAG, "updateDirectionView")
        updateDirectionByAuraMode = true
        val isReverseMode = AsusDeviceManager.auraSetting().isReverseMode()
        if (AsusDeviceManager.auraSetting().auraMode.name.contains("BREATHING")) {
            activity?.findViewById<RadioButton>(R.id.radio_breathing1)?.isChecked = isReverseMode
            activity?.findViewById<RadioButton>(R.id.radio_breathing0)?.isChecked = !isReverseMode
            activity?.findViewById<TextView>(R.id.tvColorDirection)?.text = getString(R.string.style)
        } else if (AsusDeviceManager.auraSetting().auraMode.name.contains("COMET") || AsusDeviceManager.auraSetting().auraMode.name.contains(
                "FLASH"
            )
        ) {
            radioDirection[0]?.isChecked = isReverseMode
            radioDirection[1]?.isChecked = !isReverseMode
            activity?.findViewById<TextView>(R.id.tvColorDirection)?.text =
                getString(R.string.direction)
        } else {
            if (AsusDeviceManager.auraSetting().isRainbowMode) {
                radioDirection[0]?.isChecked = isReverseMode
                radioDirection[1]?.isChecked = !isReverseMode
                activity?.findViewById<TextView>(R.id.tvColorDirection)?.text =
                    getString(R.string.direction)
            } else {
                radioDirection[1]?.isChecked = isReverseMode
                radioDirection[0]?.isChecked = !isReverseMode
                activity?.findViewById<TextView>(R.id.tvColorDirection)?.text =
                    getString(R.string.direction)
            }
        }
        updateDirectionByAuraMode = false
    }


    /**
     * Callbacks may arrive off the main thread, so each redraw is posted with runOnUiThread. With
     * no activity attached, the update is dropped. Values are read from the Data key "value",
     * defaulting to 0.
     */
    private val mLightHandler = object : IAsusLightHandler {
        override fun onAuraModeComplete(data: Data) {
            val dataValue = data.getByte("value", 0)
            RLog.v(TAG, "onAuraModeComplete")
            // UNKNOWN and CLOSE_LED replies are ignored, so turning the LEDs off leaves the layout
            // and currentAuraMode as they were.
            if (AURA_MODE.byteToEnum(dataValue) != AURA_MODE.UNKNOWN && AURA_MODE.byteToEnum(dataValue) != AURA_MODE.CLOSE_LED) {
                currentAuraMode = AURA_MODE.byteToEnum(dataValue)

                activity?.runOnUiThread {
                    layoutSettingVisible(layoutAuraSetting, currentAuraMode)
                    updateDirectionView()
                    // Only rainbow modes repaint the swatches here; other color changes come
                    // through onAuraColorComplete.
                    if (AsusDeviceManager.auraSetting().isRainbowMode) {
                        updateColorView()
                    }
                    setKeyFocusSequence(currentAuraMode)
                }
            }
        }
        override fun onAuraSpeedComplete(data: Data) {
            RLog.v(TAG, "onAuraSpeedComplete")
            val dataValue = data.getByte("value", 0)
            val speed = AURA_SPEED.byteToEnum(dataValue)
            // The enum ordinal is used directly as the radio index, the same mapping
            // radioSpeedClick uses in reverse.
            activity?.runOnUiThread {updateRadioSpeed(speed.ordinal)}
        }
        override fun onAuraBrightnessComplete(data: Data) {
            RLog.v(TAG, "onAuraBrightnessComplete")
            val dataValue = data.getByte("value", 0)
            val brightness = AURA_BRIGHTNESS.byteToEnum(dataValue)
            activity?.runOnUiThread { updateRadioBrightness(brightness.ordinal) }
        }
        override fun onAuraColorComplete() {
            RLog.v(TAG, "onAuraColorComplete")
            activity?.runOnUiThread { updateColorView() }
        }
        override fun onAuraChangedComplete() {
            RLog.v(TAG, "onAuraChangedComplete")
        }

        override fun onAuraRandom(data: Data) {
            RLog.v(TAG, "onAuraRandom")
            activity?.runOnUiThread {
                updateColorView()
            }
        }

        override fun onAuraReset() {
            RLog.v(TAG, "onAuraReset")
        }
    }

    /**
     * Shared by the direction and breathing groups. Buttons ending in 0 call switchMode(mode, 0),
     * and those ending in 1 call switchMode(mode, 1). The listener then stores whatever
     * auraSetting().auraMode holds after the call as the preferred mode. It is skipped when the
     * device is not initialised or while updateDirectionView is setting buttons.
     */
    private val radioDirectionOnCheckedChangedListener = RadioGroup.OnCheckedChangeListener { _, checkId ->
        if (AsusDeviceManager.asusDeviceInit() && !updateDirectionByAuraMode) {
            if (checkId == R.id.radio_direction0 || checkId == R.id.radio_breathing0) {
                AsusDeviceManager.getAsusDevice().setAuraMode(
                    AURA_MODE.switchMode(AsusDeviceManager.auraSetting().auraMode, 0)
                )
                auraPref.setAuraDefaultMode(AsusDeviceManager.auraSetting().auraMode)
            } else if (checkId == R.id.radio_direction1 || checkId == R.id.radio_breathing1) {
                AsusDeviceManager.getAsusDevice().setAuraMode(
                    AURA_MODE.switchMode(AsusDeviceManager.auraSetting().auraMode, 1)
                )
                auraPref.setAuraDefaultMode(AsusDeviceManager.auraSetting().auraMode)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_light_effect, container, false)
    }

    /**
     * Order matters. Views are bound first, listeners attached next, then the controls are drawn
     * from the current shared settings. The light handler is registered last, so its callbacks
     * find populated view fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arrayBrightness = intArrayOf(
            R.id.radio_brightness0,
            R.id.radio_brightness1,
            R.id.radio_brightness2,
            R.id.radio_brightness3,
            R.id.radio_brightness4
        )
        val arraySpeed = intArrayOf(
            R.id.radio_speed0,
            R.id.radio_speed1,
            R.id.radio_speed2
        )
        // Loop bounds must match the ID array sizes (5 and 3) and the sizes of radioBrightness and
        // radioSpeed.
        for (index in 0 until 5) {
            radioBrightness[index] = view.findViewById(arrayBrightness[index])
            radioBrightness[index]?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> radioFocusChanged(v, hasFocus) }
        }
        for (index in 0 until 3) {
            radioSpeed[index] = view.findViewById(arraySpeed[index])
            radioSpeed[index]?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> radioFocusChanged(v, hasFocus) }
        }

        radioDirection[0] = view.findViewById(R.id.radio_direction0)
        radioDirection[1] = view.findViewById(R.id.radio_direction1)

        layoutAuraSetting[0] = view.findViewById(R.id.layoutColorSet)
        layoutAuraSetting[1] = view.findViewById(R.id.layoutColorBrightness)
        layoutAuraSetting[2] = view.findViewById(R.id.layoutColorSpeed)
        layoutAuraSetting[3] = view.findViewById(R.id.layoutColorDirection)
        layoutAura = view.findViewById(R.id.layoutColorSetting)

        layoutAnchor[0] = view.findViewById(R.id.vLeftTop)
        layoutAnchor[1] = view.findViewById(R.id.vLeftBottom)
        layoutAnchor[2] = view.findViewById(R.id.vRightTop)
        layoutAnchor[3] = view.findViewById(R.id.vRightBottom)
        btnSelectLight = view.findViewById(R.id.btnSelectLight)
        tvLeftColor = view.findViewById(R.id.ivLeftColor)
        tvRightColor = view.findViewById(R.id.ivRightColor)
        ivLeftColorBorder = view.findViewById(R.id.ivLeftColorBorder)
        ivRightColorBorder = view.findViewById(R.id.ivRightColorBorder)
        radioGroupDirection = view.findViewById(R.id.radioDirection)
        radioGroupBreathing = view.findViewById(R.id.radioBreathing)

        view.findViewById<Button>(R.id.btnSelectLight).setOnClickListener(this::selectLightOnClick)
        view.findViewById<Button>(R.id.btnReset).setOnClickListener(this::resetOnClick)
        tvLeftColor?.setOnClickListener(this::colorOnClick)
        tvRightColor?.setOnClickListener(this::colorOnClick)
        ivLeftColorBorder?.setOnClickListener(this::colorOnClick)
        ivRightColorBorder?.setOnClickListener(this::colorOnClick)
        radioGroupDirection?.setOnCheckedChangeListener(radioDirectionOnCheckedChangedListener)
        radioGroupBreathing?.setOnCheckedChangeListener(radioDirectionOnCheckedChangedListener)
        //Init UI
        radioSpeedInit()
        radioBrightnessInit()
        // Ordinals serve as radio indexes; for example, a speed with ordinal 1 highlights
        // radioSpeed[1].
        updateRadioSpeed(AsusDeviceManager.auraSetting().auraSpeed.ordinal)
        updateRadioBrightness(AsusDeviceManager.auraSetting().auraBrightness.ordinal)
        updateDirectionView()
        layoutSettingVisible(layoutAuraSetting, currentAuraMode)
        // Initial D-pad focus goes to the mode button, which setKeyFocusSequence links into the
        // panel chain.
        btnSelectLight?.requestFocus()

        AsusDeviceManager.setAsusDeviceLightHandler(mLightHandler)
        auraPref.init(requireContext())
    }

    /**
     * Colors are picked in separate activities started by colorOnClick, so the swatches are
     * redrawn each time the fragment comes back into view.
     */
    override fun onResume() {
        super.onResume()
        activity?.runOnUiThread {updateColorView()}
        // Relies on auraPref.init having run in onViewCreated, which precedes onResume.
        auraPref.loadFromPref();
    }

    fun selectLightOnClick(view: View) {
        RLog.v(TAG, "selectLightOnClick")
        showChooseLightDialog()
    }

    /**
     * The dialog preselects the menu entry for currentAuraMode. On OK, the mode applied is what
     * auraPref.getAuraDefaultMode returns for the chosen entry, while the panel layout uses
     * newAuraMode. Without an initialised device, only the shared setting is changed. Nothing is
     * shown when no activity is attached.
     */
    private fun showChooseLightDialog(){
        val lightMenus = context?.resources?.getStringArray(R.array.light_effect_menu)
        var whichSelect = 0
        if (activity!=null) {
            AlertDialog.Builder(requireActivity(), R.style.SingeChooseDialogStyle)
                .setTitle(getString(R.string.choose_light_effect))
                .setSingleChoiceItems(lightMenus,
                    LightUIHelper.getLightMenusId(currentAuraMode),
                    DialogInterface.OnClickListener { _, which ->
                        whichSelect = which
                        newAuraMode = LightUIHelper.getAuraModeFromMenuIndex(which)
                    })
                .setPositiveButton(
                    getString(R.string.ok),
                    DialogInterface.OnClickListener { dialog, _ ->
                        currentAuraMode = auraPref.getAuraDefaultMode(newAuraMode)
                        activity?.runOnUiThread {
                            layoutSettingVisible(layoutAuraSetting, newAuraMode)
                        }
                        setKeyFocusSequence(currentAuraMode)
                        if (AsusDeviceManager.asusDeviceInit()) {
                            // The device path sends the mode and reads back settings; the
                            // callbacks in mLightHandler then refresh the view.
                            AsusDeviceManager.getAsusDevice().setAuraModeAndGetSet(currentAuraMode)
                        }else{
                            AsusDeviceManager.auraSetting().auraMode= currentAuraMode
                        }
                        dialog.dismiss()
                    })
                .setNegativeButton(
                    getString(R.string.cancel),
                    DialogInterface.OnClickListener { dialog, id ->
                        newAuraMode = currentAuraMode
                        dialog.dismiss()
                    })
                .show()
        }
    }

    /**
     * Works only with an initialised device. It sends the reset, clears stored preferences and
     * shows a progress dialog for a fixed 1500 ms. That delay is not tied to any reply;
     * onAuraReset only logs.
     */
    fun resetOnClick(view: View) {
        val activity = activity
        if (AsusDeviceManager.asusDeviceInit() && activity != null) {
            AlertDialog.Builder(activity, R.style.SingeChooseDialogStyle)
                .setTitle(getString(R.string.reset))
                .setMessage(getString(R.string.reset_color_description))
                .setPositiveButton(
                    getString(R.string.ok),
                    { dialog, id ->
                        run {
                            dialog.dismiss()
                            AsusDeviceManager.getAsusDevice().doResetAuraMode()
                            auraPref.resetAuraMode();
                            val progressDialog = UpdateFirmwareDialog(activity)
                            progressDialog.setCanceledOnTouchOutside(false)
                            progressDialog.show()
                            progressDialog.startGif()
                            Handler(Looper.getMainLooper()).postDelayed({
                                progressDialog.dismiss()
                            }, 1500)
                        }
                    })
                .setNegativeButton(
                    getString(R.string.cancel),
                    { dialog, id -> dialog.dismiss() })
                .show()
        }
    }

    /**
     * The view tag must be a numeric string and a valid index into AURA_BRIGHTNESS.values(). For
     * example, tag "2" highlights radioBrightness[2] and selects values()[2]. The highlight moves
     * even if that value is UNKNOWN, in which case nothing is stored or sent.
     */
    fun radioBrightnessClick(view: View) {
        val id = view.tag.toString().toInt()
        updateRadioBrightness(id)
        val brightness = AURA_BRIGHTNESS.values()[id]
        if (brightness != AURA_BRIGHTNESS.UNKNOWN) {
            // Stored in the shared setting even when no device is initialised, so the choice is
            // kept locally.
            AsusDeviceManager.auraSetting().auraBrightness = brightness
            if (AsusDeviceManager.asusDeviceInit()) {
                AsusDeviceManager.getAsusDevice().setAuraBrightness(brightness)
            }
        }
    }

    /**
     * Same flow as radioBrightnessClick, using AURA_SPEED and three radios.
     */
    fun radioSpeedClick(view: View) {
        val id = view.tag.toString().toInt()
        updateRadioSpeed(id)
        val speed = AURA_SPEED.values()[id]
        if (speed != AURA_SPEED.UNKNOWN) {
            AsusDeviceManager.auraSetting().auraSpeed = speed
            if (AsusDeviceManager.asusDeviceInit()) {
                AsusDeviceManager.getAsusDevice().setAuraSpeed(speed)
            }
        }
    }

    /**
     * Gives user_checked_state to the radio at checkId and clears the rest; a checkId outside 0..2
     * clears all three. With merge false, setImageState replaces the extra states rather than
     * adding to them.
     */
    private fun updateRadioSpeed(checkId: Int) {
        for (index in 0 until 3) {
            if (index == checkId) {
                radioSpeed[index]?.setImageState(intArrayOf(R.attr.user_checked_state), false)
            } else {
                radioSpeed[index]?.setImageState(intArrayOf(), false)
            }
            radioSpeed[index]?.refreshDrawableState()
        }

    }

    /**
     * Same scheme as updateRadioSpeed over five brightness radios.
     */
    private fun updateRadioBrightness(checkId: Int) {
        for (index in 0 until 5) {
            if (index == checkId) {
                radioBrightness[index]?.setImageState(
                    intArrayOf(R.attr.user_checked_state), false
                )
            } else {
                radioBrightness[index]?.setImageState(intArrayOf(), false)
            }
            radioBrightness[index]?.refreshDrawableState()
        }
    }

    private fun radioBrightnessInit() {
        for (index in 0 until 5) {
            radioBrightness[index]?.setOnClickListener(this::radioBrightnessClick)
        }
    }

    private fun radioSpeedInit() {
        for (index in 0 until 3) {
            radioSpeed[index]?.setOnClickListener(this::radioSpeedClick)
        }
    }

    /**
     * The clicked view's tag is passed on as controller_direction, so each swatch and border view
     * needs a tag. The non-rainbow chooser also gets, as JSON, the stored default color for the
     * current mode's menu entry.
     */
    fun colorOnClick(view: View) {
        val tag = view.tag.toString()
        var intent = if(AsusDeviceManager.auraSetting().isRainbowMode) {
            Intent(context, RainbowChooseActivity::class.java)
        } else {
            Intent(context, LightChooseActivity::class.java).apply {
                putExtra("controller_direction", tag)
                putExtra("default_color", Gson().toJson(auraPref.getAuraDefaultColor(LightUIHelper.getLightMenusId(AsusDeviceManager.auraSetting().auraMode))))
            }
        }
        startActivity(intent)
    }

    /**
     * Maps the mode to four positions, one per panel in layoutAuraSetting order, then sets
     * visibility and re-anchors each panel. For example, AURA_COLOR_CYCLE hides the color and
     * direction panels but keeps their space (INVISIBLE), and places brightness at right-top and
     * speed at right-bottom. A non-rainbow mode not listed yields an empty array and returns
     * before anything changes, including the button text.
     */
    fun layoutSettingVisible(layouts: Array<ConstraintLayout?>, mode: AURA_MODE) {
        val position = when (mode) {
            AURA_MODE.AURA_STATIC -> arrayOf(
                LightUIHelper.POSITION.LEFT_TOP,
                LightUIHelper.POSITION.RIGHT_TOP,
                LightUIHelper.POSITION.INVISIBLE,
                LightUIHelper.POSITION.INVISIBLE
            )

            AURA_MODE.AURA_BREATHING, AURA_MODE.AURA_BREATHING_REVERSE -> arrayOf(
                LightUIHelper.POSITION.LEFT_TOP,
                LightUIHelper.POSITION.RIGHT_TOP,
                LightUIHelper.POSITION.RIGHT_BOTTOM,
                LightUIHelper.POSITION.LEFT_BOTTOM
            )

            AURA_MODE.AURA_STROBING -> arrayOf(
                LightUIHelper.POSITION.LEFT_TOP,
                LightUIHelper.POSITION.RIGHT_TOP,
                LightUIHelper.POSITION.RIGHT_BOTTOM,
                LightUIHelper.POSITION.INVISIBLE
            )

            AURA_MODE.AURA_COLOR_CYCLE -> arrayOf(
                LightUIHelper.POSITION.INVISIBLE,
                LightUIHelper.POSITION.RIGHT_TOP,
                LightUIHelper.POSITION.RIGHT_BOTTOM,
                LightUIHelper.POSITION.INVISIBLE
            )

            AURA_MODE.AURA_COMET, AURA_MODE.AURA_COMET_REVERSE -> arrayOf(
                LightUIHelper.POSITION.LEFT_TOP,
                LightUIHelper.POSITION.RIGHT_TOP,
                LightUIHelper.POSITION.GONE,
                LightUIHelper.POSITION.LEFT_BOTTOM
            )

            AURA_MODE.AURA_FLASH, AURA_MODE.AURA_FLASH_REVERSE -> arrayOf(
                LightUIHelper.POSITION.LEFT_TOP,
                LightUIHelper.POSITION.RIGHT_TOP,
                LightUIHelper.POSITION.GONE,
                LightUIHelper.POSITION.LEFT_BOTTOM
            )

            else -> {
                if (AURA_MODE.isRainbowMode(mode)) {
                    arrayOf(
                        LightUIHelper.POSITION.LEFT_TOP,
                        LightUIHelper.POSITION.RIGHT_TOP,
                        LightUIHelper.POSITION.RIGHT_BOTTOM,
                        LightUIHelper.POSITION.LEFT_BOTTOM
                    )
                } else {
                    arrayOf()
                }
            }
        }
        if (position.isEmpty()) {
            return
        }

        val lightMenus = context?.resources?.getStringArray(R.array.light_effect_menu)
        // The button label follows currentAuraMode, not the mode argument; in the dialog path
        // these can differ.
        btnSelectLight?.text = lightMenus?.get(LightUIHelper.getLightMenusId(currentAuraMode))

        if (mode == AURA_MODE.AURA_BREATHING || mode == AURA_MODE.AURA_BREATHING_REVERSE) {
            activity?.findViewById<RadioGroup>(R.id.radioBreathing)?.visibility = View.VISIBLE
            activity?.findViewById<RadioGroup>(R.id.radioDirection)?.visibility = View.INVISIBLE
        } else {
            activity?.findViewById<RadioGroup>(R.id.radioBreathing)?.visibility = View.INVISIBLE
            activity?.findViewById<RadioGroup>(R.id.radioDirection)?.visibility = View.VISIBLE
        }

        if (mode == AURA_MODE.AURA_COLOR_CYCLE){
            activity?.findViewById<TextView>(R.id.tvColorCycle)?.visibility = View.VISIBLE
        }
        else{
            activity?.findViewById<TextView>(R.id.tvColorCycle)?.visibility = View.GONE
        }

        if (AURA_MODE.isRainbowMode(mode)) {
            updateColorView()
        }

        for (index in 0 until 4) {
            // Matched by enum name. INVISIBLE keeps the panel's space in the layout; GONE removes
            // it.
            if (position[index].name.contains("INVISIBLE")) {
                layouts[index]?.visibility = View.INVISIBLE
            } else if (position[index].name.contains("GONE")) {
                layouts[index]?.visibility = View.GONE
            } else {
                layouts[index]?.visibility = View.VISIBLE
            }
            layouts[index]?.requestLayout()
        }

        for (index in 0 until 4) {
            // Requires every panel to be bound and to carry ConstraintLayout params; a null panel
            // makes this cast throw.
            var params = layouts[index]?.layoutParams as ConstraintLayout.LayoutParams
            // LEFT_TOP sets only start and top, keeping any end and bottom constraints already
            // present. The other anchored positions set all four sides, and INVISIBLE or GONE
            // leave the params unchanged.
            if (position[index] == LightUIHelper.POSITION.LEFT_TOP) {
                params.startToStart = layoutAnchor[0]!!.id
                params.topToTop = layoutAnchor[0]!!.id
            } else if (position[index] == LightUIHelper.POSITION.LEFT_BOTTOM) {
                params.startToStart = layoutAnchor[1]!!.id
                params.topToTop = layoutAnchor[1]!!.id
                params.endToEnd = layoutAnchor[1]!!.id
                params.bottomToBottom = layoutAnchor[1]!!.id
            } else if (position[index] == LightUIHelper.POSITION.RIGHT_TOP) {
                params.startToStart = layoutAnchor[2]!!.id
                params.topToTop = layoutAnchor[2]!!.id
                params.endToEnd = layoutAnchor[2]!!.id
                params.bottomToBottom = layoutAnchor[2]!!.id
            } else if (position[index] == LightUIHelper.POSITION.RIGHT_BOTTOM) {
                params.startToStart = layoutAnchor[3]!!.id
                params.topToTop = layoutAnchor[3]!!.id
                params.endToEnd = layoutAnchor[3]!!.id
                params.bottomToBottom = layoutAnchor[3]!!.id
            }
            layouts[index]?.layoutParams = params
            layouts[index]?.requestLayout()
        }
    }

    /**
     * setImageState replaces the whole set of extra states. Focus is therefore added or removed by
     * rebuilding the set, keeping user_checked_state whenever the current drawable state has it.
     */
    private fun radioFocusChanged(v: View, hasFocus: Boolean){
        val radio = v as ImageView
        if(hasFocus){
            val state = radio.drawableState
            if(state.contains(R.attr.user_checked_state)){
                radio.setImageState(
                    intArrayOf(
                        android.R.attr.state_focused,
                        R.attr.user_checked_state
                    ), false
                )
            }
            else{
                radio.setImageState(
                    intArrayOf(
                        android.R.attr.state_focused
                    ), false
                )
            }
        }
        else{
            val state = radio.drawableState
            if(state.contains(R.attr.user_checked_state)){
                radio.setImageState(
                    intArrayOf(
                        R.attr.user_checked_state
                    ), false
                )
            }
            else{
                radio.setImageState(
                    intArrayOf(), false
                )
            }
        }
        radio.refreshDrawableState()
    }

    /**
     * Chains the IDs from LightUIHelper.getFocusSeq for D-pad moves. The mode button points down
     * to the first ID. Each view points down and right to the next ID and left and forward to the
     * previous one. For the sequence [a, b, c]: a goes to b, b to c and c back to a; left goes
     * from c to b and from b to a. The first view keeps whatever left target it had. The sequence
     * must be non-empty because its first element is read directly, and IDs not found in
     * layoutAura are skipped.
     */
    private fun setKeyFocusSequence(mode: AURA_MODE) {
        if (mode != AURA_MODE.UNKNOWN) {
            val sequenceId = LightUIHelper.getFocusSeq(mode)
            btnSelectLight?.nextFocusDownId = sequenceId[0]
            // Chain focus through the sequence; the last item wraps back to the first
            for (index in 0 until sequenceId.size) {
                val view = layoutAura?.findViewById<View>(sequenceId[index])
                if (index < sequenceId.size - 1) {
                    view?.nextFocusDownId = sequenceId[index + 1]
                    view?.nextFocusRightId = sequenceId[index + 1]
                } else {
                    view?.nextFocusDownId= sequenceId[0]
                    view?.nextFocusRightId = sequenceId[0]
                }
                if (index > 0) {
                    view?.nextFocusForwardId = sequenceId[index - 1]
                    view?.nextFocusLeftId = sequenceId[index - 1]
                }
            }
        }
    }
}
