/*
 * Shows the headset's voice prompt language and lets the user change it in a single-choice dialog.
 * Clicking the label opens the dialog, where tempIndex holds the pending choice. OK copies that
 * choice to vpIndex and sends the matching status to the device, while Cancel discards it. While
 * attached, a callback keyed by hashCode receives the device's current language and updates both
 * indexes and the label. It then calls initView with the same key that was passed to addView at
 * construction.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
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
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.BaseActivity
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio.ValidR55ESVPLanguage
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatus

class VoicePromptLanguageView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val voicePromptLanguageSpinner: TextView
    /**
     * One builder is reused; each click resets its items and buttons before showing a new dialog.
     */
    private val dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * Spinner id of the confirmed language; it stays English until the device reports its setting.
     */
    private var vpIndex = ValidR55ESVPLanguage.ENGLISH.spinnerID
    private var tempIndex = ValidR55ESVPLanguage.ENGLISH.spinnerID // for cancel

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.r55es_view_voice_prompt_language, this).apply {
            voicePromptLanguageSpinner = findViewById(R.id.voice_prompt_language_spinner)
        }
        voicePromptLanguageSpinner.text = ValidR55ESVPLanguage.fromSpinnerID(vpIndex).string
        voicePromptLanguageSpinner.setOnClickListener {
            tempIndex = vpIndex
            val adapter = ArrayAdapter(context,
                R.layout.control_spinner_item,
                ValidR55ESVPLanguage.values().map{it.string})

            // vpIndex is used as the checked position in the adapter built from values(), so
            // spinner ids are treated as positions in that order. The selected position is only
            // stored until OK.
            dialog.setSingleChoiceItems(adapter, vpIndex) { _, which-> tempIndex = which }
                .setPositiveButton(R.string.ok) { di, _ ->
                    vpIndex = tempIndex
                    // The spinner position is mapped to the device's unique language id before
                    // VPLanguageStatus.valueOf. The !! throws NullPointerException if no status matches that id.
                    GtbGaiaInterface.setVoicePromptLanguageRequest(context, VPLanguageStatus.valueOf(ValidR55ESVPLanguage.fromSpinnerID(vpIndex).uniqueID)!!)
                    voicePromptLanguageSpinner.text = ValidR55ESVPLanguage.fromSpinnerID(vpIndex).string
                    di.dismiss()
                }
                .setNegativeButton(R.string.cancel) { di, _ ->
                    tempIndex = vpIndex
                    di.dismiss()
                }
                .create()
            val newDialog = dialog.show()
            newDialog.setTitle(resources.getString(R.string.gtb_voice_prompt_language))
            // The divider id is looked up by name at runtime; the safe call skips the colouring
            // when no view is found.
            newDialog.findViewById<View>(newDialog.context.resources.getIdentifier("android:id/titleDivider", null, null))?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        }
        (context as BaseActivity).addView(javaClass.name)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        GtbGaiaInterface.setVoicePromptLanguage[hashCode()] = ::setVoicePromptLanguage
        GtbGaiaInterface.getVoicePromptLanguageRequest(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GtbGaiaInterface.setVoicePromptLanguage.remove(hashCode())
    }

    private fun setVoicePromptLanguage(vpLanguageStatus: VPLanguageStatus) {
        // The device reports a unique language id, which is mapped back to the spinner id so that
        // a later dialog opens on the device's current choice.
        val validLang = ValidR55ESVPLanguage.fromUniqueID(vpLanguageStatus.value)
        vpIndex = validLang.spinnerID
        tempIndex = vpIndex
        voicePromptLanguageSpinner.text = validLang.string
        (context as BaseActivity).initView(javaClass.name)
    }
}
