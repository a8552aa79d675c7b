/*
 * Builds plain error alerts. The subclass supplies a Context and theme, and getDialog builds and
 * returns a separate non-cancelable AlertDialog with one OK button that runs the optional
 * callback. The caller must show the returned dialog, since this code never shows it.
 */
package com.teltario.armourycrate.headsetlib.ui.modal

import android.app.AlertDialog
import android.content.Context
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.utils.Logger

class ErrorDialog(context: Context): AlertDialog(context, R.style.Theme_ASUS_Headset_Dialog_Alert) {

    val LOG_METHODS = true
    val TAG = "ErrorDialog"

    fun getDialog(msg: String, title: String = "Error", callback: (()->Unit)? = null): AlertDialog {
        // An empty message gives a title-only dialog even when the title is empty too. Otherwise
        // an empty title drops the title, so getDialog("x", "") shows only "x" and getDialog("x")
        // shows "Error" over it.
        val dialog = if (msg == "") {
            Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert)
                .setTitle(title)
                .setPositiveButton(context.getString(R.string.ok)) { _, _ ->
                    callback?.invoke()
                }
                .setCancelable(false)
                .create()
        } else {
            if (title == "") {
                Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert)
                    .setMessage(msg)
                    .setPositiveButton(context.getString(R.string.ok)) { _, _ ->
                        callback?.invoke()
                    }
                    .setCancelable(false)
                    .create()
            } else {
                Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(context.getString(R.string.ok)) { _, _ ->
                        callback?.invoke()
                    }
                    .setCancelable(false)
                    .create()
            }
        }
        // Logs when the dialog is built, whether or not it is ever shown.
        Logger.log(LOG_METHODS, TAG, "[$title] [$msg]")
        return dialog
    }
}
