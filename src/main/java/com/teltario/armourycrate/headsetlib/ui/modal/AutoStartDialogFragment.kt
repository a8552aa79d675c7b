package com.teltario.armourycrate.headsetlib.ui.modal

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.R

/**
 * Constructor arguments are not stored in the fragment's arguments Bundle, so a recreated fragment
 * cannot rebuild them through this constructor.
 */
class AutoStartDialogFragment(
    private val title: Int,
    private val msg: Int,
    private val token: TOK,
    private val btnNumber: Number,
    private val callback: (()->Unit)?,
) : DialogFragment() {


    companion object {
        @JvmStatic
        fun newInstance(title: Int, msg: Int, token: TOK, btnNumber: Number, callback: (()->Unit)?=null) = AutoStartDialogFragment(title, msg, token, btnNumber, callback)
    }

    private lateinit var checkbox: CheckBox

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.contorl_check_box_dialog, null)

        checkbox = view.findViewById(R.id.dont_show_again)
        // With btnNumber 2 the ok action sits on the neutral button and cancel on the positive
        // button; any other value shows ok alone.
        val dialog = if (btnNumber==2) {
            AlertDialog.Builder(requireActivity(), R.style.Theme_ASUS_Headset_Dialog_Alert)
                .setTitle(getString(this.title))
                .setMessage(getString(this.msg))
                .setNeutralButton(getString(R.string.ok)) { _, _ ->
                    save()
                    // The callback runs only for ok; cancel still records the checkbox through
                    // save().
                    callback?.invoke()
                }
                .setPositiveButton(getString(R.string.cancel)) { _, _ ->
                    save()
                }
                .setView(view)
                .create()
        } else {
            AlertDialog.Builder(requireActivity(), R.style.Theme_ASUS_Headset_Dialog_Alert)
                .setTitle(getString(this.title))
                .setMessage(getString(this.msg))
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    save()
                    callback?.invoke()
                }
                .setView(view)
                .create()
        }
        // An outside tap does not close the dialog, so leaving by a button is the path that calls
        // save().
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    private fun save() {
        // An unchecked box writes nothing, so an earlier true under this token is never cleared
        // here.
        if (checkbox.isChecked) {
            // Skipped when the fragment is already detached and context is null.
            context?.let {
                TokenHelper.setBoolean(TokenHelper.getSysStorage(it), token, true)
            }
        }
    }
}
