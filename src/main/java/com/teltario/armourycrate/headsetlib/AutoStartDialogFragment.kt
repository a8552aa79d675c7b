/*
 * Builds a one- or two-button alert whose checkbox, if ticked when a button is pressed, sets a
 * boolean true under diskKey in SettingsHelper.sysStorage. newInstance packs the title and message
 * resource IDs, the key and the button count into the arguments bundle, and keeps the callback on
 * the instance. onCreateDialog reads these back through the getters and inflates the layout
 * holding the checkbox that save() later reads.
 */
package com.teltario.armourycrate.headsetlib

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.teltario.armourycrate.headsetlib.helper.SettingsHelper

/**
 * Shows a dialog with a "don't show again" checkbox whose state is stored under diskKey; the
 * callback only runs on the OK button. The other values are kept in the fragment's arguments, so a
 * fragment the system recreates shows the same dialog (without the callback, which can't be kept).
 */
class AutoStartDialogFragment : DialogFragment() {
    private val title get() = requireArguments().getInt("title")
    private val msg get() = requireArguments().getInt("msg")
    private val diskKey get() = requireArguments().getString("diskKey")!!
    /**
     * newInstance stores this as an Int, so a non-integer Number is truncated; only the value 2
     * selects the two-button layout, and any other count gives a single OK button.
     */
    private val btnNumber: Number get() = requireArguments().getInt("btnNumber")
    private var callback: (() -> Unit)? = null

    companion object {
        @JvmStatic
        fun newInstance(title: Int, msg: Int, diskKey: String, btnNumber: Number, callback: (() -> Unit)? = null) =
            AutoStartDialogFragment().apply {
                arguments = bundleOf("title" to title, "msg" to msg, "diskKey" to diskKey, "btnNumber" to btnNumber.toInt())
                this.callback = callback
            }
    }

    /**
     * Assigned in onCreateDialog; save() runs only from that dialog's button handlers, so it is
     * set by then.
     */
    private lateinit var checkbox: CheckBox
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_auto_start_dialog, null)

        checkbox = view.findViewById<View>(R.id.dont_show_again) as CheckBox

        val dialog: AlertDialog
        when (btnNumber == 2) {
            true -> {
                // In the two-button layout, OK sits in the neutral slot and Cancel in the positive
                // slot; both save the checkbox state, but only OK runs the callback.
                dialog = AlertDialog.Builder(activity!!, R.style.Theme_ASUS_Headset_Dialog_Alert)
                    .setTitle(getString(title))
                    .setMessage(getString(msg))
                    .setNeutralButton(getString(R.string.ok)) { _, _ ->
                        save()
                        callback?.invoke()
                    }
                    .setPositiveButton(getString(R.string.cancel)) { _, _ ->
                        save()
                    }
                    .setView(view)
                    .create()
            }
            false -> {
                dialog = AlertDialog.Builder(activity!!, R.style.Theme_ASUS_Headset_Dialog_Alert)
                    .setTitle(getString(title))
                    .setMessage(getString(msg))
                    .setPositiveButton(getString(R.string.ok)) { _, _ ->
                        save()
                        callback?.invoke()
                    }
                    .setView(view)
                    .create()
            }
        }

        // Taps outside cannot close the dialog; a close that does not go through a button never
        // calls save(), so the flag stays unset.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    private fun save() {
        if(checkbox.isChecked) {
            SettingsHelper.sysStorage?.edit()?.putBoolean(diskKey, true)?.apply()
        }
    }

}
