/*
 * Shows the R75 headset's idle (auto power-off) setting, lets the user change it in a
 * single-choice dialog, and sends each choice to the headset through the GAIA client request
 * manager. Construction reads the stored profile from the headset features, sends it at once and
 * shows its label. Taps in the dialog only move singleChoiceIndex. OK maps that index back to a
 * profile, stores it, sends it and updates the label, while Cancel leaves the stored profile
 * alone.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.settings

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.Headset_R75
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.IdleMode
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.gtb.SetAutoPowerOffTimeRequest

internal class IdleModeView (context: Context, attrs: AttributeSet?) : SettingsViewBase (context, attrs)
{
    private val tag = "R75 IdleModeView"
    private val r75IdleModeTitle : TextView  = findViewById(R.id.r75_idle_mode_title )
    private val idleModeSpinner : TextView = findViewById(R.id.idle_mode_spinner)
    private var dialog : AlertDialog.Builder = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * This is used both as the checked row of the list built from ValidIdleModeProfiles.values()
     * and as the argument to fromSpinnerID, so a spinnerID is treated as a list position.
     */
    private var singleChoiceIndex :Int

    override fun getResourceId() = R.layout.view_idle_mode

    init {
        var currentProfile = ((headset as Headset_R75).settings as Headset_R75.Settings).features.idleModeProfiles
        sendCommand(currentProfile)
        singleChoiceIndex = currentProfile.spinnerID
        // The !! throws at construction if the stored profile's spinnerID matches no profile.
        idleModeSpinner.text = AsusAudio.ValidIdleModeProfiles.fromSpinnerID(singleChoiceIndex)!!.stringId
        idleModeSpinner.setOnClickListener {
            dialog.setSingleChoiceItems(
                ArrayAdapter(
                    context,
                    R.layout.spinner_item,
                    AsusAudio.ValidIdleModeProfiles.values().map {
                        it.stringId
                    }),
                singleChoiceIndex
            ) { _, which ->
                singleChoiceIndex = which
            }.setPositiveButton(R.string.ok) { dialog, _ ->
                run {
                    // If no profile matches the index, nothing is stored or sent, but the dialog
                    // is still dismissed.
                    AsusAudio.ValidIdleModeProfiles.fromSpinnerID(singleChoiceIndex)?.run {
                        idleModeSpinner.text = stringId
                        currentProfile = this
                        ((headset as Headset_R75).settings as Headset_R75.Settings).features.idleModeProfiles = currentProfile
                        sendCommand(currentProfile)
                    }
                    dialog.dismiss()
                }
            }.setNegativeButton(R.string.cancel, null)
            dialog.create()
            // Tint the title divider of the shown dialog
            (dialog.show().apply {
                setTitle(r75IdleModeTitle.text)
            }.findViewById<View>(
                context.resources.getIdentifier("android:id/titleDivider", null, null)
            ))?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        }
    }

    private val mListener: RequestListener<Void?, Void?, Void?> = object : RequestListener<Void?, Void?, Void?> {
        override fun onProgress(aVoid: Void?) {
            Log.i(tag, "mListener: onProgress")
        }
        override fun onComplete(aVoid: Void?) {
            Log.i(tag, "mListener: onComplete")
        }
        override fun onError(aVoid: Void?) {
            Log.i(tag, "mListener: onError")
        }
    }

    private fun sendCommand(m: AsusAudio.ValidIdleModeProfiles)
    {
        // Maps the app's profile to the GAIA IdleMode; any value other than the six listed falls
        // back to NEVER.
        val idleMode: IdleMode = when (m) {
            AsusAudio.ValidIdleModeProfiles.TWO -> IdleMode.TWO
            AsusAudio.ValidIdleModeProfiles.THREE -> IdleMode.THREE
            AsusAudio.ValidIdleModeProfiles.FIVE -> IdleMode.FIVE
            AsusAudio.ValidIdleModeProfiles.TEN -> IdleMode.TEN
            AsusAudio.ValidIdleModeProfiles.FIFTEEN -> IdleMode.FIFTEEN
            AsusAudio.ValidIdleModeProfiles.NEVER -> IdleMode.NEVER
            else -> {
                IdleMode.NEVER
            }
        }
        // When no request manager is available, no request is sent.
        GaiaClientService.getRequestManager()?.run {
            execute(context, SetAutoPowerOffTimeRequest(idleMode.mins, mListener))
        }
    }
}
