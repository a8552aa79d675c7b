/*
 * Overlays a controller picture with one button, one connector line and one label for each entry
 * of ButtonUIHelper.keySettings. The user can switch between front, back and top pictures, and
 * tapping a key sends a remapping request to the connected ASUS device. Coordinates in keySettings
 * live in a 0–1000 space that pointTransform and sizeTransform scale to the measured picture size,
 * so all placement waits for the first pre-draw pass. Results come through mKeyHandler or from
 * auraSetting().keyMappingTable, where slot 0 is KEY_NONE, so table slot n drives view index n −
 * 1. Each layout change clones the panel's constraints, edits them and applies them back.
 */
package com.teltario.tessen.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.work.Data

import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager.asusDevice
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager.auraSetting
import cc.lanlatra.librogtessen.asusController.AsusUsbDevice
import cc.lanlatra.librogtessen.asusController.IAsusKeyHandler
import cc.lanlatra.librogtessen.asusController.helper.CommandCode
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.KEY_CODE

import com.teltario.rog.libroglogger.RLog
import com.teltario.tessen.ButtonUIHelper
import com.teltario.tessen.ButtonUIHelper.KEY_STATUS
import com.teltario.tessen.ButtonUIHelper.getFocusScaleImageSize
import com.teltario.tessen.ButtonUIHelper.getPanelKeyIds
import com.teltario.tessen.ButtonUIHelper.getRogFeatureString
import com.teltario.tessen.ButtonUIHelper.getScaleImageSize
import com.teltario.tessen.ButtonUIHelper.isNonRemappingKey
import com.teltario.tessen.ButtonUIHelper.isRogKey
import com.teltario.tessen.R
import com.teltario.tessen.RogButtonActivity
import com.teltario.tessen.UpdateFirmwareDialog

import java.util.ArrayList

import kotlin.math.absoluteValue

class ButtonMappingFragment : Fragment() {
    companion object {
        const val TAG = "ButtonMappingFragment"
    }

    /**
     * Parallel arrays indexed like ButtonUIHelper.keySettings; the 20 slots must cover every
     * keySettings entry or iniButtonUI goes out of bounds.
     */
    var lineViews: Array<View?> = arrayOfNulls(20)
    /**
     * Key buttons get view id nameId + 20000 and their index as tag; the focus chain finds them by
     * that id, and the click and focus handlers read the tag back as the index.
     */
    var keyViews: Array<ImageButton?> = arrayOfNulls(20)     //20->Key Count
    var textViews: Array<TextView?> = arrayOfNulls(20)
    lateinit var ivView: ImageView
    lateinit var btnFront: Button
    lateinit var btnBack: Button
    lateinit var btnTop: Button
    lateinit var btnReset: Button
    /**
     * Four transparent hit areas laid over the first four keySettings entries, each three key
     * sizes wide and high.
     */
    var crossLineViews: Array<View?> = arrayOfNulls(4)
    lateinit var panel: ConstraintLayout
    /**
     * Measured picture size in pixels, set once in the pre-draw listener; until then both are 0,
     * so every transformed point and size comes out 0.
     */
    var panelWidth = 0
    var panelHeight = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_button_mapping, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RLog.v(TAG, "onViewCreated")
        btnFront = view.findViewById(R.id.btn_front_view)
        btnBack = view.findViewById(R.id.btn_back_view)
        btnTop = view.findViewById(R.id.btn_top_view)
        btnReset = view.findViewById(R.id.btn_reset_mapping)
        ivView = view.findViewById(R.id.iv_view)
        panel = view.findViewById(R.id.layoutPanel)
        btnFront.setOnClickListener(this::btnViewClick)
        btnBack.setOnClickListener(this::btnViewClick)
        btnTop.setOnClickListener(this::btnViewClick)
        btnReset.setOnClickListener(this::btnResetClick)
        btnFront.isSelected = true

        // Views are created now but not placed, because their positions depend on the picture
        // size, which is not measured yet.
        iniButtonUI()

        // Runs once before the first draw because the listener removes itself. It records the
        // size, then adds keys, lines, labels and hit areas in that order, since labels anchor to
        // line ids and updateButton's focus chain looks keys up by id.
        ivView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                ivView.viewTreeObserver.removeOnPreDrawListener(this)
                panelWidth = ivView.measuredWidth
                panelHeight = ivView.measuredHeight
                iniButtonPosition()
                iniButtonPath()
                iniButtonLabel()
                iniCrossLinePosition()
                updateButton(getString(R.string.front_view))
                btnFront.requestFocus()
                // Repaints the mapping table now that sizes are known, but only when all settings
                // have already been read from the device.
                if(AsusDeviceManager.asusDeviceInit() && auraSetting().isGetAllSetting) {
                    updateKeyChangeTableUI()
                }
                // Returning true lets this first frame draw.
                return true
            }
        })

        setPanelFocusSequence()

        // The handler receives remap results and ROG feature changes until onDetach clears it.
        if (AsusDeviceManager.asusDeviceInit()) {
            AsusDeviceManager.setAsusDeviceKeyHandler(mKeyHandler)
            // If the settings are already read, or the device is not the application device type,
            // the current table is drawn at once; otherwise a key mapping table work request is
            // started, and mKeyHandler's completion callback for it does nothing here.
            if (auraSetting().isGetAllSetting == true || asusDevice.deviceType != AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE) {
                updateKeyChangeTableUI()
            } else {
                asusDevice.doKeyMappingTableWorkRequest()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Stops device callbacks from reaching a fragment that no longer has an activity.
        AsusDeviceManager.setAsusDeviceKeyHandler(null)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the label at index 12 with the same ROG feature text that iniButtonLabel gives
        // ROG keys, so a feature chosen in RogButtonActivity shows on return.
        textViews[12]?.text = getString(getRogFeatureString(auraSetting().rogFeature))
    }

    /**
     * Any string other than the back or top view name falls back to the front picture.
     */
    private fun updateImage(type: String) {
        if (type == getString(R.string.front_view)) {
            ivView.setImageResource(R.drawable.controller_front)
        } else if (type == getString(R.string.back_view)) {
            ivView.setImageResource(R.drawable.controller_back)
        } else if (type == getString(R.string.top_view)) {
            ivView.setImageResource(R.drawable.controller_top)
        } else {
            ivView.setImageResource(R.drawable.controller_front)
        }
    }

    /**
     * Relies on each view button's tag text equaling one of the view name strings, then marks only
     * the clicked button as selected.
     */
    fun btnViewClick(view: View) {
        updateButton(view.tag.toString())
        val viewButtons = arrayOf(btnFront, btnBack, btnTop)
        for (b in viewButtons) {
            b.isSelected = view.id == b.id
        }
    }

    /**
     * Acts only when the device is initialized. After confirmation it shows a progress dialog and
     * sends the reset. After a fixed 1500 ms it closes the dialog and refreshes the ROG label,
     * without waiting for any reply from the device.
     */
    fun btnResetClick(view: View) {
        if (AsusDeviceManager.asusDeviceInit()) {
            this.activity?.let {
                AlertDialog.Builder(it,  R.style.SingeChooseDialogStyle).setTitle(getString(R.string.reset))
                    .setMessage(getString(R.string.reset_button_description))
                    .setPositiveButton(
                        getString(
                            R.string.ok
                        )
                    ) { dialogInterface, i ->
                        dialogInterface.dismiss()
                        val processDialog = UpdateFirmwareDialog(it)
                        processDialog.setCanceledOnTouchOutside(false)
                        processDialog.show()
                        processDialog.startGif()
                        asusDevice.doResetButtonMapping()
                        Handler(Looper.getMainLooper()).postDelayed({
                            processDialog.dismiss()
                            updateRogKeyFeatureLabel()
                        }, 1500)
                    }
                    .setNegativeButton(
                        getString(
                            R.string.cancel
                        )
                    ) { dialogInterface, i -> dialogInterface.dismiss() }.show()
            }

        }
    }

    /**
     * Creates the views only; they are added to the panel and constrained later in the pre-draw
     * pass.
     */
    private fun iniButtonUI() {
        for (i in ButtonUIHelper.keySettings.indices) {
            keyViews[i] = ImageButton(context)
            lineViews[i] = View(context)
            textViews[i] = TextView(context)
        }
    }

    private fun iniButtonPosition() {
        for (i in ButtonUIHelper.keySettings.indices) {
            // Offsetting the string id gives each key a view id distinct from its line (+10000),
            // label (+30000) and hit-area (+40000) ids.
            keyViews[i]?.id = ButtonUIHelper.keySettings[i].nameId + 20000
            keyViews[i]?.contentDescription = getString(ButtonUIHelper.keySettings[i].nameId)
            // The tag holds the keySettings index that keyButtonClick and keyButtonFocusChanged
            // read back.
            keyViews[i]?.tag = i
            keyViews[i]?.setBackgroundResource(ButtonUIHelper.keySettings[i].keyDrawableId)
            // Stays hidden until setButtonVisible shows the keys of the chosen panel.
            keyViews[i]?.visibility = View.INVISIBLE
            keyViews[i]?.focusable = View.FOCUSABLE_AUTO
            // ROG keys open RogButtonActivity, keys that cannot be remapped get no click action,
            // and all other keys open the remapping dialog.
            if (ButtonUIHelper.isRogKey(ButtonUIHelper.keySettings[i].nameId)) {
                keyViews[i]?.setOnClickListener(this::rogFunctionClick)
                keyViews[i]?.isClickable = true
            } else {
                if (ButtonUIHelper.isNonRemappingKey(ButtonUIHelper.keySettings[i].nameId)) {
                    keyViews[i]?.isClickable = false
                } else {
                    keyViews[i]?.setOnClickListener(this::keyButtonClick)
                    keyViews[i]?.isClickable = true
                }
            }
            keyViews[i]?.onFocusChangeListener = View.OnFocusChangeListener(this::keyButtonFocusChanged)
            panel.addView(keyViews[i])
            // The view is added first so the cloned constraints in updateButtonPosition include
            // it; the key starts at normal size.
            updateButtonPosition(i, KEY_STATUS.NORMAL)
        }
    }

    private fun iniCrossLinePosition() {
        if (!::panel.isInitialized) {
            return
        }
        // Each layout method clones the current constraints so earlier placements survive, then
        // applies the set once after its loop.
        val set = ConstraintSet()
        set.clone(panel)

        // Each hit area starts one key size left of and above the key's top-left point and spans
        // three key sizes, so the key sits in the middle cell. With a 40×40 key at (100, 200) the
        // area covers 60–180 by 160–280. Tags 0–3 make a tap open the same dialog as the key at
        // that index.
        for (i in crossLineViews.indices) {
            crossLineViews[i] = View(context)
            crossLineViews[i]?.id = i + 40000
            crossLineViews[i]?.tag = i
            crossLineViews[i]?.setBackgroundColor(Color.TRANSPARENT)
            crossLineViews[i]?.isClickable = true
            crossLineViews[i]?.setOnClickListener(this::keyButtonClick)

            panel.addView(crossLineViews[i])
            val keySetting = ButtonUIHelper.keySettings[i]
            val size = ButtonUIHelper.getScaleImageSize(keySetting.nameId, panelWidth)
            val imagePoint = pointTransform(keySetting.imagePosition)
            // These constraints attach to the panel, while key, line and label constraints attach
            // to the picture.
            set.connect(
                crossLineViews[i]!!.id, ConstraintSet.LEFT,
                panel.id, ConstraintSet.LEFT, imagePoint.x - size.x
            )
            set.connect(
                crossLineViews[i]!!.id, ConstraintSet.TOP,
                panel.id, ConstraintSet.TOP, imagePoint.y - size.y
            )

            set.constrainWidth(crossLineViews[i]!!.id, size.x * 3)
            set.constrainHeight(crossLineViews[i]!!.id, size.y * 3)
        }
        set.applyTo(panel)
    }

    private fun iniButtonPath() {
        if (!::panel.isInitialized) {
            return
        }
        val set = ConstraintSet()
        set.clone(panel)
        for (i in ButtonUIHelper.keySettings.indices) {
            val keySetting = ButtonUIHelper.keySettings[i]
            lineViews[i]?.id = keySetting.nameId + 10000
            lineViews[i]?.focusable = View.NOT_FOCUSABLE
            panel.addView(lineViews[i])
            val path = keySetting.linePaths
            // A non-empty path needs at least two points, since the size is measured from path[1].
            if (path.size > 0) {
                val pos = pointTransform(path[0])
                // The line starts at the first point, and its extent is the absolute sum of each
                // point's offset from the second point. For [(100, 500), (300, 500)], x gives
                // |−200 + 0| = 200 and y gives 0, which sizeTransform widens to 4, so the line is
                // 200 units long and 4 thick.
                val size = sizeTransform(Point(path.sumOf { it.x - path[1].x }.absoluteValue, path.sumOf { it.y - path[1].y }.absoluteValue))
                lineViews[i]?.setBackgroundColor(resources.getColor(R.color.button_normal))

                set.connect(lineViews[i]!!.id, ConstraintSet.LEFT, ivView.id, ConstraintSet.LEFT, pos.x)
                set.connect(lineViews[i]!!.id, ConstraintSet.TOP, ivView.id, ConstraintSet.TOP, pos.y)
                set.constrainWidth(lineViews[i]!!.id, size.x)
                set.constrainHeight(lineViews[i]!!.id, size.y)

                // Right and X is special case
                if (keySetting.nameId == R.string.key_right) {
                    // These two keys draw path drawables, replacing the solid colour set above.
                    lineViews[i]?.setBackgroundResource(R.drawable.right_paths_normal)
                } else if (keySetting.nameId == R.string.key_x) {
                    lineViews[i]?.setBackgroundResource(R.drawable.x_paths_normal)
                }
            }
            // Lines of keys that cannot be remapped stay hidden.
            if (isNonRemappingKey(keySetting.nameId)) {
                lineViews[i]?.visibility = View.INVISIBLE
            }
        }
        set.applyTo(panel)
    }

    private fun iniButtonLabel() {
        if (!::panel.isInitialized) {
            return
        }
        val set = ConstraintSet()
        set.clone(panel)
        for (i in ButtonUIHelper.keySettings.indices) {
            val keySetting = ButtonUIHelper.keySettings[i]
            // The anchor decides the label's side: x below 10 means the left edge, x above 1000
            // the right edge, and anything else a centred label at the point.
            val pos = findLabelPosition(keySetting.linePaths)
            val posOffset = pointTransform(pos)
            textViews[i]?.id = keySetting.nameId + 30000
            textViews[i]?.setTextAppearance(R.style.KeyNameText)
            textViews[i]?.focusable = View.NOT_FOCUSABLE
            panel.addView(textViews[i])
            set.constrainWidth(textViews[i]!!.id, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            set.constrainHeight(textViews[i]!!.id, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            // The label's right edge touches the line's left edge, 32 px above the anchor, with
            // text aligned toward the line.
            if (pos.x < 10) {  // Left
                set.connect(textViews[i]!!.id, ConstraintSet.RIGHT, lineViews[i]!!.id, ConstraintSet.LEFT, 0)
                set.connect(textViews[i]!!.id, ConstraintSet.TOP, ivView.id, ConstraintSet.TOP, posOffset.y - 32)
                textViews[i]?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                textViews[i]?.gravity = Gravity.CENTER_VERTICAL or Gravity.END
                textViews[i]?.setBackgroundColor(Color.TRANSPARENT)
            }
            else if (pos.x > 1000) {   // Right
                // Right-side labels begin at the anchor and grow rightward.
                set.connect(textViews[i]!!.id, ConstraintSet.LEFT, ivView.id, ConstraintSet.LEFT, posOffset.x)
                set.connect(textViews[i]!!.id, ConstraintSet.TOP, ivView.id, ConstraintSet.TOP, posOffset.y - 32)
                textViews[i]?.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                textViews[i]?.gravity = Gravity.CENTER_VERTICAL or Gravity.START
                textViews[i]?.setBackgroundColor(Color.TRANSPARENT)
            }
            else { // Center
                // Centred labels get a 600 px box whose middle sits at the anchor's x.
                set.constrainWidth(textViews[i]!!.id, 600)
                set.connect(textViews[i]!!.id, ConstraintSet.LEFT, ivView.id, ConstraintSet.LEFT, posOffset.x - 300)
                set.connect(textViews[i]!!.id, ConstraintSet.TOP, ivView.id, ConstraintSet.TOP, posOffset.y - 20)
                textViews[i]?.textAlignment = View.TEXT_ALIGNMENT_CENTER
                textViews[i]?.gravity = Gravity.TOP
            }
            textViews[i]?.setText(keySetting.nameId)
            textViews[i]?.setTextColor(Color.WHITE)
            // ROG keys show the device's current ROG feature instead of the key name, or nothing
            // while the settings are not yet read.
            if (isRogKey(keySetting.nameId)) {
                if (AsusDeviceManager.asusDeviceInit() && auraSetting().isGetAllSetting) {
                    textViews[i]?.text = getString(getRogFeatureString(auraSetting().rogFeature))
                } else {
                    textViews[i]?.text = ""
                }
            }
        }
        set.applyTo(panel)
    }

    /**
     * Runs on every status change, so a key switches between its normal and focus size at the same
     * anchor.
     */
    private fun updateButtonPosition(idx: Int, status: KEY_STATUS) {
        if (!::panel.isInitialized) {
            return
        }
        val set = ConstraintSet()
        set.clone(panel)
        val key = ButtonUIHelper.keySettings[idx]

        val point = pointTransform(key.imagePosition)
        var size = getScaleImageSize(key.nameId, panelWidth)
        // Make this size bigger than normal
        if (status == KEY_STATUS.FOCUS || (status == KEY_STATUS.CHANGE_FOCUS && !isNonRemappingKey(key.nameId))) {
            // Moves the origin up and left by 2 dp for the larger focus image; offset changes only
            // the fresh Point from pointTransform, not key.imagePosition.
            val lineWidth = Point(convertDpToPx(2F).toInt(), convertDpToPx(2F).toInt())
            val strokeWidth = convertDpToPx(4F).toInt()
            point.offset(-lineWidth.x, -lineWidth.y)
            // The focus size comes from ButtonUIHelper with a 4 dp stroke.
            size = getFocusScaleImageSize(key.nameId, panelWidth, strokeWidth)
        }

        set.connect(keyViews[idx]!!.id, ConstraintSet.LEFT, ivView.id, ConstraintSet.LEFT, point.x)
        set.connect(keyViews[idx]!!.id, ConstraintSet.TOP, ivView.id, ConstraintSet.TOP, point.y)
        set.constrainWidth(keyViews[idx]!!.id, size.x)
        set.constrainHeight(keyViews[idx]!!.id, size.y)
        set.applyTo(panel)
    }

    /**
     * Picks the panel from the view name, defaulting to front, then shows that panel's keys and
     * rebuilds their focus chain.
     */
    private fun updateButton(type: String) {
        updateImage(type)
        // Update Buttons
        var code = ButtonUIHelper.PANEL_CODE.FRONT_PANEL
        if (type == getString(R.string.back_view)) {
            code = ButtonUIHelper.PANEL_CODE.BACK_PANEL
        } else if (type == getString(R.string.top_view)) {
            code = ButtonUIHelper.PANEL_CODE.TOP_PANEL
        }
        setButtonVisible(code.name)
        setKeyFocusSequence(code)
    }

    /**
     * Compares panel names as strings; keys that cannot be remapped stay hidden on every panel.
     */
    private fun setButtonVisible(type: String) {
        for (i in ButtonUIHelper.keySettings.indices) {
            val keySetting = ButtonUIHelper.keySettings[i]
            if (keySetting.panelCode.name == type && !isNonRemappingKey(keySetting.nameId)) {
                lineViews[i]?.visibility = View.VISIBLE
                keyViews[i]?.visibility = View.VISIBLE
                textViews[i]?.visibility = View.VISIBLE
            } else {
                lineViews[i]?.visibility = View.INVISIBLE
                keyViews[i]?.visibility = View.INVISIBLE
                textViews[i]?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Builds the full drawable state set for one key, replaces the previous set, then resizes the
     * key for that status.
     */
    private fun updateKeyStatus(index: Int, status: ButtonUIHelper.KEY_STATUS) {
        RLog.v(TAG, "updateKeyStatus $status")
        keyViews[index]?.drawableState

        val ids = when (status) {
            // NORMAL keeps the focused state while the key still holds focus, so a key release
            // does not drop the focus look.
            KEY_STATUS.NORMAL -> if (keyViews[index] != null && keyViews[index]!!.isFocused) intArrayOf(android.R.attr.state_focused) else intArrayOf()
            KEY_STATUS.PRESS -> intArrayOf(android.R.attr.state_pressed)
            KEY_STATUS.CHANGE -> intArrayOf(R.attr.key_changed_state)
            KEY_STATUS.FOCUS -> intArrayOf(android.R.attr.state_focused)
            KEY_STATUS.CHANGE_FOCUS -> intArrayOf(android.R.attr.state_focused, R.attr.key_changed_state)
        }.run {
            // Table slots are offset by one for KEY_NONE. A remapped key keeps key_changed_state
            // whatever status was passed, so focusing or pressing it does not hide the change.
            if (auraSetting().isChangeKey(index + 1)) {
                this + R.attr.key_changed_state
            } else
                this
        }
        // Passing false replaces the state set, so states from an earlier status do not linger.
        keyViews[index]?.setImageState(ids, false)

        // update button size and position
        updateButtonPosition(index, status)

        keyViews[index]?.refreshDrawableState()
    }

    /**
     * Shows what a key currently sends, the target key's name or the disabled text. A table value
     * of 0 (KEY_NONE) becomes −1 after the caller's minus one and takes the disabled branch. It
     * returns early without a context, since getString needs one.
     */
    private fun updateKeyLabel(sourceKey: Int, toKey: Int) {
        // Get focus view text view to index
        if (context == null || sourceKey < 0 || sourceKey >= ButtonUIHelper.keySettings.size) return
        if (isNonRemappingKey(sourceKey) || isRogKey(sourceKey)) return
        if (toKey < 0) { // invalid toKey should display key_disable
            textViews[sourceKey]?.text = getString(R.string.key_disable)
        } else {
            textViews[sourceKey]?.text =
                getString(ButtonUIHelper.keySettings[toKey].nameId)
        }
    }

    /**
     * Right and X swap between their normal and changed path drawables, while all other keys
     * switch the solid line colour; any status other than CHANGE draws the normal look.
     */
    private fun updateLinePath(index: Int, status: ButtonUIHelper.KEY_STATUS) {
        if (index < 0 || index >= ButtonUIHelper.keySettings.size) {
            return
        } else if(ButtonUIHelper.keySettings[index].nameId == R.string.key_right) {
            if (status == KEY_STATUS.CHANGE) {
                lineViews[index]?.setBackgroundResource(R.drawable.right_paths_change)
            } else {
                lineViews[index]?.setBackgroundResource(R.drawable.right_paths_normal)
            }
        }
        else if(ButtonUIHelper.keySettings[index].nameId == R.string.key_x) {
            if (status == KEY_STATUS.CHANGE) {
                lineViews[index]?.setBackgroundResource(R.drawable.x_paths_change)
            } else {
                lineViews[index]?.setBackgroundResource(R.drawable.x_paths_normal)
            }
        }
        else {
            if (status == KEY_STATUS.CHANGE) {
                lineViews[index]?.setBackgroundColor(this.resources.getColor(R.color.button_change))
            }
            else {
                lineViews[index]?.setBackgroundColor(this.resources.getColor(R.color.button_normal))
            }
        }
    }

    /**
     * Walks table slots 1–20 and marks each key whose slot maps to a different key code. The
     * state, label and line updates are posted to the UI thread, so callers may run on any thread.
     * For example, table[3] = 5 marks view index 2 as changed and labels it with keySettings[4]'s
     * name.
     */
    fun updateKeyChangeTableUI() {
        for (i in 1..20) {
            val value = auraSetting().keyMappingTable[i]
            var sourceDevice: CommandCode.KEY_CODE? = null
            var toDevice: CommandCode.KEY_CODE? = null
            for (keyCode in CommandCode.KEY_CODE.values()) {
                if (keyCode.ordinal == i) {
                    sourceDevice = keyCode
                    break;
                }
            }
            for (keyCode in CommandCode.KEY_CODE.values()) {
                if (keyCode.ordinal == value) {
                    toDevice = keyCode
                    break;
                }
            }
            // Slots whose value matches no KEY_CODE ordinal, or that map to themselves, are left
            // as they are rather than reset to normal.
            if (sourceDevice != null && toDevice != null) {
                if (sourceDevice != toDevice) {
                    activity?.runOnUiThread {
                        val currentFocusKey = i - 1 // include KEY_NONE
                        updateKeyStatus(currentFocusKey, KEY_STATUS.CHANGE)
                        updateKeyLabel(currentFocusKey, value - 1) // include KEY_NONE
                        updateLinePath(currentFocusKey, KEY_STATUS.CHANGE)
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread so device callbacks can call it; nothing happens once the fragment
     * has no activity.
     */
    private fun updateRogKeyFeatureLabel() {
        activity?.runOnUiThread {
            textViews[12]?.text = getString(getRogFeatureString(auraSetting().rogFeature))
        }
    }

    private fun keyButtonClick(v: View) {
        val index = v.tag.toString().toInt()
        RLog.v(TAG, "keyButtonClick: $index")
        // mapIndex is the view index of the key this one currently sends, and −1 means KEY_NONE.
        val mapIndex = auraSetting().keyMappingTable[index + 1] - 1 // -1 means include KEY_NONE option
        var menusId = ButtonUIHelper.getRemappingMenusId(mapIndex)
        var menus = context?.resources?.getStringArray(R.array.remapping_buttons)
        // M1 and M2 use their own menu list, and the preselected index is clamped to that list's
        // last entry.
        if (index + 1 == KEY_CODE.KEY_M1.ordinal || index + 1 == KEY_CODE.KEY_M2.ordinal) {
            menus = context?.resources?.getStringArray(R.array.remapping_m1m2_buttons)
        }
        if (menusId >= menus!!.size) {
            menusId = menus.size - 1
        }

        // Leave at least one key
        if (mapIndex + 1 == KEY_CODE.KEY_A.ordinal || mapIndex + 1 == KEY_CODE.KEY_B.ordinal) {
            // first cannot fail here, because mapIndex + 1 was just matched to KEY_A's or KEY_B's
            // ordinal. If at most one key produces A or B, the dialog is refused with a toast, so
            // this dialog cannot remove the last key producing either.
            val count = auraSetting().getKeyCount(KEY_CODE.values().first { it.ordinal == mapIndex + 1 })
            if (count <= 1) {
                if (mapIndex + 1 == KEY_CODE.KEY_A.ordinal) {
                    Toast.makeText(context, getString(R.string.key_a_error_message), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, getString(R.string.key_b_error_message), Toast.LENGTH_LONG).show()
                }
                return
            }
        }
        this.activity?.let {
            AlertDialog.Builder(it, R.style.SingeChooseDialogStyle)
                .setTitle(
                    String.format(
                        getString(R.string.choose_button_to_map),
                        getString(ButtonUIHelper.keySettings[index].nameId)
                    )
                )
                .setSingleChoiceItems(menus as Array<CharSequence>, menusId) { dialogInterface, i ->
                    menusId = i
                }
                .setPositiveButton(getString(R.string.ok)) { dialogInterface, i ->
                    var keyCode = ButtonUIHelper.getKeyCodeFromIndex(menusId)
                    // The last menu entry means no key, which disables this source key.
                    if (menusId == menus.size - 1) {
                        keyCode = KEY_CODE.KEY_NONE
                    }
                    menusId = keyCode.ordinal
                    // Only sends the request; the key's look and label change later, when the
                    // device reports back through onChangeKeyComplete.
                    if(AsusDeviceManager.asusDeviceInit()) asusDevice.setKeyRemapping(ButtonUIHelper.keySettings[index].getKeyCode(), keyCode)
                    dialogInterface.dismiss()
                }
                .setNegativeButton(
                    getString(R.string.cancel)
                ) { dialogInterface, i -> dialogInterface.dismiss() }.show()
        }
    }

    /**
     * Both buttons only dismiss; the reset itself is sent from btnResetClick.
     */
    private fun showResetConfirmDialog() {
        this.activity?.let {
            AlertDialog.Builder(it, R.style.SingeChooseDialogStyle).setTitle(getString(R.string.reset))
                .setMessage(getString(R.string.reset_button_description))
                .setPositiveButton(
                    getString(
                        R.string.ok
                    )
                ) { dialogInterface, i -> dialogInterface.dismiss() }
                .setNegativeButton(
                    getString(
                        R.string.cancel
                    )
                ) { dialogInterface, i -> dialogInterface.dismiss() }.show()
        }
    }

    private fun showRogSelect() {
        startActivity(Intent(context, RogButtonActivity::class.java))
    }

    // Start RogButtonActivity
    private fun rogFunctionClick(v: View) {
        showRogSelect()
    }

    /**
     * Losing focus passes NORMAL, and updateKeyStatus then re-adds key_changed_state for remapped
     * keys.
     */
    private fun keyButtonFocusChanged(v: View, hasFocus: Boolean) {
        val index = v.tag.toString().toInt()
        RLog.v(TAG, "keyButtonFocusChanged: $index")
        if (hasFocus) {
            updateKeyStatus(index, ButtonUIHelper.KEY_STATUS.FOCUS)
        } else {
            updateKeyStatus(index, ButtonUIHelper.KEY_STATUS.NORMAL)
        }

    }

    /**
     * Maps the key code to a view index through the KEY_CODE ordinal minus one for KEY_NONE and
     * shows the pressed look; returning false leaves the event unconsumed.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        RLog.v(TAG, "keycode$keyCode, $event")
        RLog.v(TAG, "current focus: ${activity?.currentFocus}")
        val index = CommandCode.KEY_CODE.byteToEnum(keyCode).ordinal - 1
        updateKeyStatus(index, KEY_STATUS.PRESS)
        return false
    }

    /**
     * Restores the normal look of the released key; false leaves the event unconsumed.
     */
    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        RLog.v(TAG, "keycode$keyCode, $event")
        updateKeyStatus(CommandCode.KEY_CODE.byteToEnum(keyCode).ordinal - 1, KEY_STATUS.NORMAL)
        return false
    }

    /**
     * Scales a point from the 0–1000 layout space to pixels, multiplying before the integer
     * division. With a 1080×800 picture, (500, 250) becomes (540, 200).
     */
    private fun pointTransform(p: Point): Point {
        val x = (p.x * panelWidth) / 1000
        val y = (p.y * panelHeight) / 1000
        return Point(x, y)
    }

    /**
     * A zero extent becomes 3 in x or 4 in y so straight lines still get thickness, and the passed
     * Point is changed in place. With a 1080×800 picture, (200, 4) becomes (216, 3) after integer
     * division.
     */
    private fun sizeTransform(p: Point): Point {
        if (p.x == 0) {
            p.x = 3
        }
        if (p.y == 0) {
            p.y = 4
        }
        return Point((p.x * panelWidth) / 1000, (p.y * panelHeight) / 1000)
    }

    /**
     * Adds 0.5 so the callers' toInt rounds to the nearest pixel; at density 2.75, 2 dp gives 5.5
     * + 0.5 = 6.
     */
    private fun convertDpToPx(dp: Float): Float {
        return (
                0.5f +
                        dp * resources.displayMetrics.density)
    }

    /**
     * Returns the first point with x outside 10–1000, or with x inside that range and y above 900,
     * and falls back to path[0]. The path must not be empty. For [(500, 700), (500, 950)] it
     * returns (500, 950).
     */
    private fun findLabelPosition(path: ArrayList<Point>): Point {
        var anchor = path[0]
        for (point in path) {
            if (point.x in 10..1000) {
                if (point.y > 900) {
                    anchor = point
                    break;
                }
            } else {
                anchor = point
                break
            }
        }
        return anchor
    }

    /**
     * Up and down cycle through the four view buttons, wrapping from reset back to front and the
     * reverse.
     */
    private fun setPanelFocusSequence() {
        btnFront.nextFocusDownId = btnBack.id
        btnBack.nextFocusDownId = btnTop.id
        btnTop.nextFocusDownId = btnReset.id
        btnReset.nextFocusDownId = btnFront.id
        btnFront.nextFocusUpId = btnReset.id
        btnBack.nextFocusUpId = btnFront.id
        btnTop.nextFocusUpId = btnBack.id
        btnReset.nextFocusUpId = btnTop.id
    }

    /**
     * Right from any view button jumps to the given key. Only the last nextFocusLeftId assignment
     * stays, so left from that key goes to btnReset. first throws if no key has the id.
     */
    private fun setPanelRightFocusSequence(id: Int) {
        btnFront.nextFocusRightId = id
        btnTop.nextFocusRightId = id
        btnBack.nextFocusRightId = id
        btnReset.nextFocusRightId = id
        keyViews.first { it?.id == id }?.run {
            nextFocusLeftId = btnFront.id
            nextFocusLeftId = btnTop.id
            nextFocusLeftId = btnBack.id
            nextFocusLeftId = btnReset.id
        }
    }

    /**
     * Chains the panel's keys in getPanelKeyIds order: down and right go to the next key, and the
     * last key wraps to the first. Left and forward go to the previous key, and the first key's
     * left target comes from setPanelRightFocusSequence. keyIds must not be empty.
     */
    private fun setKeyFocusSequence(panel: ButtonUIHelper.PANEL_CODE) {
        val keyIds = getPanelKeyIds(panel)
        keyIds.forEachIndexed { index, _ ->
            keyViews.first{ it?.id == keyIds[index] + 20000 }?.run {
                if (index < keyIds.size - 1) {
                    nextFocusDownId = keyIds[index + 1] + 20000
                    nextFocusRightId = keyIds[index + 1] + 20000
                } else {
                    // Last key wraps around to the first key
                    nextFocusDownId = keyViews.first{ it?.id == keyIds[0] + 20000 }!!.id
                    nextFocusRightId = keyViews.first{ it?.id == keyIds[0] + 20000 }!!.id
                }
                if (index > 0) {
                    nextFocusForwardId = keyIds[index-1] + 20000
                    nextFocusLeftId = keyIds[index-1] + 20000
                }
            }
        }
        setPanelRightFocusSequence(keyIds[0] + 20000)
    }

    /**
     * Device callback for remapping results and ROG feature changes, registered in onViewCreated
     * and cleared in onDetach.
     */
    private val mKeyHandler: IAsusKeyHandler = object : IAsusKeyHandler {
        override fun onChangeKeyComplete(data: Data) {
            // Both keys arrive as KEY_CODE ordinals in the work Data, and each defaults to 0 when
            // missing.
            val sourceKey = data.getByte("sourceKey", 0.toByte())
            val mappingKey = data.getByte("mappingKey", 0.toByte())
            var sourceCode: CommandCode.KEY_CODE? = null
            var transferCode: CommandCode.KEY_CODE? = null
            for (keyCode in CommandCode.KEY_CODE.values()) {
                if (keyCode.ordinal == sourceKey.toInt()) {
                    sourceCode = keyCode
                    break;
                }
            }
            for (keyCode in CommandCode.KEY_CODE.values()) {
                if (keyCode.ordinal == mappingKey.toInt()) {
                    transferCode = keyCode
                    break;
                }
            }
            RLog.v(TAG, "source:$sourceKey($sourceCode), mapping:$mappingKey($transferCode), ")
            // Mapping values above 20 are ignored.
            if (mappingKey > 20) {
                return;
            }
            // A key mapped to a different code shows the changed look, and one mapped back to
            // itself returns to normal. For sourceKey 3 and mappingKey 3, view index 2 resets and
            // its label shows keySettings[2]'s own name.
            if (sourceCode != null && transferCode != null && sourceCode != transferCode) {
                activity?.runOnUiThread {
                    val currentFocusKey = sourceKey - 1 // include KEY_NONE
                    updateKeyStatus(currentFocusKey, KEY_STATUS.CHANGE)
                    updateKeyLabel(currentFocusKey, mappingKey - 1) // include KEY_NONE
                    updateLinePath(currentFocusKey, KEY_STATUS.CHANGE)
                }
            } else {
                activity?.runOnUiThread {
                    val currentFocusKey = sourceKey - 1 // include KEY_NONE
                    updateKeyStatus(currentFocusKey, KEY_STATUS.NORMAL)
                    updateKeyLabel(currentFocusKey, mappingKey - 1) // include KEY_NONE
                    updateLinePath(currentFocusKey, KEY_STATUS.NORMAL)
                }
            }

        }

        override fun onKeyMappingTableComplete() {
        }

        override fun onRogKeyChangeFeature() {
            // getString needs an attached fragment, so the label refresh is skipped when the
            // fragment is not added.
            if (isAdded) {
                updateRogKeyFeatureLabel()
            }
        }
    }
}
