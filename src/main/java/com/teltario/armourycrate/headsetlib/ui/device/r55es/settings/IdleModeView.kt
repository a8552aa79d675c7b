/*
 * Shows the headset's idle (power-saving) mode as a clickable text field and lets the user pick
 * another mode from a single-choice dialog. On creation it reads the stored mode from
 * DevicesActivity.headset settings, shows its label and sends it to the headset through
 * GtbGaiaInterface. While the dialog is open the chosen position is held in tempIndex. OK copies
 * it to idleIndex, sends the new mode, updates the label and saves the settings; Cancel discards
 * it.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class IdleModeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val dialog: AlertDialog.Builder
    private val idleModeSpinner: TextView
    /**
     * idleIndex is the committed choice as a spinnerID, and tempIndex is the pending choice while
     * the dialog is open. Both start at NEVER until the settings supply a mode.
     */
    private var idleIndex: Int = AsusAudio.ValidIdleModeProfiles.NEVER.spinnerID
    private var tempIndex: Int = AsusAudio.ValidIdleModeProfiles.NEVER.spinnerID

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.r55es_view_idle_mode, this).apply {
            idleModeSpinner = findViewById(R.id.idle_mode_spinner)

            // initialization of the current idle mode
            DevicesActivity.headset?.settings?.idleModeProfiles?.let { mode ->
                idleIndex = mode.spinnerID
                idleModeSpinner.text = context.getString(mode.stringId)
                // Re-sends the stored mode each time the view is created, so the headset matches
                // the label shown.
                GtbGaiaInterface.setPowerSavingRequest(context, mode.uniqueID)
            }

            idleModeSpinner.setOnClickListener {
                tempIndex = idleIndex
                val spinnerAdapter = ArrayAdapter(
                    context,
                    R.layout.control_spinner_item,
                    AsusAudio.ValidIdleModeProfiles.values().map { context.getString(it.stringId) }
                )

                // The list position picked in the dialog is used directly as a spinnerID, and the
                // fromSpinnerID lookup on OK relies on that.
                dialog.setSingleChoiceItems(spinnerAdapter, idleIndex) { dialog: DialogInterface?, which: Int ->
                    tempIndex = which
                }.setPositiveButton(R.string.ok) { dialog, which ->
                    idleIndex = tempIndex
                    AsusAudio.ValidIdleModeProfiles.fromSpinnerID(idleIndex)!!.let { mode ->
                        GtbGaiaInterface.setPowerSavingRequest(context, mode.uniqueID)
                        idleModeSpinner.text = context.getString(mode.stringId)
                        DevicesActivity.headset?.settings?.idleModeProfiles = mode
                        DevicesActivity.headset?.settings?.save()
                    }

                    dialog.dismiss()
                }.setNegativeButton(R.string.cancel) { dialog, which ->
                    tempIndex = idleIndex
                    dialog.dismiss()
                }.create()
                // Builder.show() builds and shows a new AlertDialog on each click. The title and
                // divider tint are applied to that instance, and the tint is skipped when no view
                // with that id is found.
                dialog.show().apply {
                    setTitle(R.string.gtb_idle_mode)
                    // change titleDivider color
                    findViewById<View>(this.context.resources.getIdentifier("android:id/titleDivider", null, null))?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
                }
            }
        }

        // Assigned after the click listener is set up; the listener reads the builder only when
        // clicked, after init has finished.
        dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    }
}
