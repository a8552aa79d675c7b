/*
 * Shows an alert dialog with a "don't show again" checkbox. If the box is ticked when a button is
 * pressed, true is stored under the given TOK in system storage through TokenHelper. The title,
 * msg, token and btnNumber getters read the arguments Bundle that newInstance fills, so the
 * fragment has to come from newInstance or requireArguments throws. onCreateDialog inflates the
 * layout and uses btnNumber to pick a one- or two-button form. Every button calls save first, and
 * only OK then runs the callback.
 */
package com.teltario.armourycrate.headsetlib.ui.modal

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.R

/**
 * The title, message, token and button count are kept in the fragment's arguments Bundle, so a
 * fragment the system recreates (rotation, process restore) shows the same dialog; the callback
 * can't be kept there, so a recreated dialog runs none.
 */
class AutoStartDialogFragment : DialogFragment() {
    private val title get() = requireArguments().getInt("title")
    private val msg get() = requireArguments().getInt("msg")
    /**
     * The TOK is stored by name and rebuilt with valueOf, so a missing key throws on the !! and a
     * name that is no TOK constant throws in valueOf.
     */
    private val token get() = TOK.valueOf(requireArguments().getString("token")!!)
    /**
     * Declared as Number but stored as Int by newInstance's toInt(), so passing 2.7 stores 2 and
     * gives the two-button form.
     */
    private val btnNumber: Number get() = requireArguments().getInt("btnNumber")
    private var callback: (()->Unit)? = null


    companion object {
        @JvmStatic
        fun newInstance(title: Int, msg: Int, token: TOK, btnNumber: Number, callback: (()->Unit)?=null) = AutoStartDialogFragment().apply {
            arguments = bundleOf("title" to title, "msg" to msg, "token" to token.name, "btnNumber" to btnNumber.toInt())
            this.callback = callback
        }
    }

    /**
     * Assigned in onCreateDialog; save is only reached from that dialog's button handlers, so it
     * is set by then.
     */
    private lateinit var checkbox: CheckBox

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.contorl_check_box_dialog, null)

        checkbox = view.findViewById(R.id.dont_show_again)
        // Only exactly 2 gives OK in the neutral slot plus Cancel in the positive slot; any other
        // value, such as 1 or 3, gives a single OK.
        val dialog = if (btnNumber==2) {
            AlertDialog.Builder(requireActivity(), R.style.Theme_ASUS_Headset_Dialog_Alert)
                .setTitle(getString(this.title))
                .setMessage(getString(this.msg))
                .setNeutralButton(getString(R.string.ok)) { _, _ ->
                    save()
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
        // Outside taps can't close it, because closing that way would skip save and the callback.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    /**
     * Only a ticked box writes, and only ever true, so an unticked box leaves an earlier stored
     * value as it was. A detached fragment has a null context and stores nothing.
     */
    private fun save() {
        if (checkbox.isChecked) {
            context?.let {
                TokenHelper.setBoolean(TokenHelper.getSysStorage(it), token, true)
            }
        }
    }
}
