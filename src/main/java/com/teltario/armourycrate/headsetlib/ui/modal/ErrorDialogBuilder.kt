/*
 * Builds an alert that cannot be cancelled and has one OK button, which runs an optional callback;
 * empty strings decide whether the title and the message appear.
 */
package com.teltario.armourycrate.headsetlib.ui.modal

import android.app.AlertDialog
import android.content.Context

import com.teltario.armourycrate.headsetlib.R

class ErrorDialogBuilder(context:Context) : AlertDialog(context, R.style.Theme_ASUS_Headset_Dialog_Alert) {
    /**
     * Each call builds a new dialog from the context, and this instance only supplies that
     * context. An empty msg is checked before an empty title, so getDialog("", "") gives a dialog
     * with an empty title and no message.
     */
    fun getDialog(msg:String, title:String="Error", callback: (() -> Unit)? = null) : AlertDialog{
        return when{
            msg == "" -> AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert)
                .setTitle(title)
                .setPositiveButton(context.getString(R.string.ok)) { _, _ -> callback?.let { it() } }
                .setCancelable(false)
                .create()

            title == "" -> AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.ok)) { _, _ -> callback?.let { it() } }
                .setCancelable(false)
                .create()

            else -> AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.ok)) { _, _ -> callback?.let { it() } }
                .setCancelable(false)
                .create()
        }
    }
}
