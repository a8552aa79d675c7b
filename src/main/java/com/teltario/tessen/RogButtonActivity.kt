/*
 * Lets the user choose which function the device's ROG button triggers. On creation the screen
 * hides the system bars, labels a button with the stored feature, and registers a USB-detach
 * listener that onDestroy unregisters. Tapping the button opens a single-choice dialog. Confirming
 * stores the choice in the shared aura settings and refreshes the label. If the device
 * initializes, the choice is also sent to the device, and permission requests or a follow-up
 * dialog run depending on the feature. getRogFeature and getMenuId convert between menu positions
 * and features in both directions.
 */
package com.teltario.tessen

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox

import androidx.appcompat.app.AlertDialog

import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.helper.CommandCode

class RogButtonActivity : ROGBaseActivity() {
    /**
     * Set to this in onCreate and read by showRogSelect to load the menu strings, so it is null
     * before onCreate runs.
     */
    var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rog_button)
        init()
        hideStatusBar()
        hideNavigationBar()

        context = this
        updateFeatureText()
        registerUSBDetached()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterUSBDetached()
    }

    override fun onResume() {
        super.onResume()
        setToolbar()
        hideNavigationBar()
    }

    /**
     * Keys recognized by KEY_CODE.byteToEnum are handled here. A and B return false, so they count
     * as not consumed, while every other recognized key returns true. Unrecognized keys go to the
     * default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (CommandCode.KEY_CODE.byteToEnum(keyCode) != CommandCode.KEY_CODE.KEY_NONE) {
            !(keyCode == CommandCode.KEY_CODE.KEY_A.keyCode
                    || keyCode == CommandCode.KEY_CODE.KEY_B.keyCode)
        } else super.onKeyUp(keyCode, event)
    }

    private fun setToolbar() {
        // set toolbar UI
        setToolbarVisible(true)
        setToolbarTitle(getString(R.string.rog_button_remapping))
        setSettingVisible(false)
    }

    private fun updateFeatureText() {
        val res = ButtonUIHelper.getRogFeatureString(AsusDeviceManager.auraSetting().rogFeature)
        val button = findViewById<Button>(R.id.btnSelectRog)
        button.setText(res)
    }

    fun rogSelectOnClick(view: View) {
        showRogSelect()
    }

    private fun showRogSelect() {
        val fns = context?.resources?.getStringArray(R.array.rog_functions)
        // Starts at the stored feature's index so the dialog preselects it. The item listener
        // overwrites it, and the OK handler reads it, so pressing OK without picking an item keeps
        // the current feature.
        var whichPosition = getMenuId(AsusDeviceManager.auraSetting().rogFeature)
        val builder = AlertDialog.Builder(this, R.style.SingeChooseDialogStyle)
                .setTitle(getString(R.string.choose_a_function_to_map_rog_button))
        builder.setSingleChoiceItems(fns, whichPosition,
                DialogInterface.OnClickListener { _, which -> whichPosition = which })
        builder.setPositiveButton(getString(R.string.ok)) { dialogInterface: DialogInterface, _: Int ->
            AsusDeviceManager.auraSetting().rogFeature = getRogFeature(whichPosition)
            updateFeatureText()
            val feature = getRogFeature(whichPosition)
            // The device command and the follow-up permission steps run only when initialization
            // succeeds. The setting above is stored either way.
            if (AsusDeviceManager.asusDeviceInit()) {
                AsusDeviceManager.asusDevice.setRogSwitchFeature(getRogFeature(whichPosition))
                // SCREEN_SHOT_AND_RECORDING matches both this check and the next one, so it
                // requests both overlay and recording permission.
                if (feature == CommandCode.ROG_SWITCH_FEATURE.BACK_TO_APP || feature == CommandCode.ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING) {
                    requestOverlayPermission()
                }
                if (feature == CommandCode.ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING) {
                    requestRecordingPermission()
                }
                if (feature == CommandCode.ROG_SWITCH_FEATURE.ROG_CHANGE_COLOR_EFFECT) {
                    requestOverlayPermission()
                    rogPhoneShowAskDialog()
                }
            }
            dialogInterface.dismiss()
        }
        // Cancel only dismisses the dialog and leaves the stored feature unchanged.
        builder.setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ -> dialogInterface.dismiss() }.show()
    }

    private fun getRogFeature(whichPosition: Int): CommandCode.ROG_SWITCH_FEATURE {
        return when (whichPosition) {
            0 -> CommandCode.ROG_SWITCH_FEATURE.BTN_REMAPPING_ACTIVATOR
            1 -> CommandCode.ROG_SWITCH_FEATURE.BACK_TO_APP
            2 -> CommandCode.ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING
            // Position 3 depends on isGu200aSupport. Any position outside 0 to 3 also yields
            // CHANGE_COLOR_EFFECT.
            3 -> if (AsusDeviceManager.isGu200aSupport) CommandCode.ROG_SWITCH_FEATURE.ROG_CHANGE_COLOR_EFFECT else CommandCode.ROG_SWITCH_FEATURE.CHANGE_COLOR_EFFECT
            else -> CommandCode.ROG_SWITCH_FEATURE.CHANGE_COLOR_EFFECT
        }
    }

    /**
     * Inverse of getRogFeature. Both color-effect features map to 3, so 3 survives a round trip on
     * any device. Unlisted features fall back to the first item.
     */
    private fun getMenuId(rogFeature: CommandCode.ROG_SWITCH_FEATURE): Int {
        return when (rogFeature) {
            CommandCode.ROG_SWITCH_FEATURE.BTN_REMAPPING_ACTIVATOR -> 0
            CommandCode.ROG_SWITCH_FEATURE.BACK_TO_APP -> 1
            CommandCode.ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING -> 2
            CommandCode.ROG_SWITCH_FEATURE.CHANGE_COLOR_EFFECT, CommandCode.ROG_SWITCH_FEATURE.ROG_CHANGE_COLOR_EFFECT -> 3
            else -> 0
        }
    }

    private fun rogPhoneShowAskDialog() {
        val auraPrefSetting = AuraPrefSetting()
        auraPrefSetting.init(this)
        // Shows the question only while the stored preference still allows it.
        if (!auraPrefSetting.rogPhoneShowAskDialogInRog) {
            return
        }
        val dialogView = layoutInflater.inflate(R.layout.dialog_switch_rog, null)
        val checkBox = dialogView.findViewById<CheckBox>(R.id.checkBox)
        val builder = AlertDialog.Builder(this, R.style.SingeChooseDialogStyle)
                .setTitle(getString(R.string.switch_app))
                .setMessage(getString(R.string.rog_phone_desc2))
                .setView(dialogView)
        // If the box is ticked, OK clears the flag and saves it, so the question is not asked
        // again. Cancel closes the whole activity.
        builder.setPositiveButton(getString(R.string.ok)) { dialogInterface, i ->
            if (checkBox.isChecked) {
                auraPrefSetting.rogPhoneShowAskDialogInRog = false
                auraPrefSetting.setRogPhoneAskDialog()
            }
        }.setNegativeButton(getString(R.string.cancel)) { dialogInterface, i -> finish() }.show()
    }

    companion object {
        const val TAG = "RogButtonActivity"
    }
}
