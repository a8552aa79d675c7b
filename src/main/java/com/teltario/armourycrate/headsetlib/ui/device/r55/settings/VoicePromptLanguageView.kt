/*
 * Shows the headset's voice prompt language as a label that opens a single-choice dialog listing
 * every language profile. A pick is held in tempIndex until OK commits it to vpIndex, updates the
 * label and passes the language's unique ID to setLanguage; Cancel drops it. The starting choice
 * comes from the headset's stored TTS language, or English when none is stored.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.settings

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
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class VoicePromptLanguageView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val voicePromptLanguageSpinner: TextView
    /**
     * Committed selection, used as the checked row each time the dialog opens.
     */
    private var vpIndex = AsusAudio.ValidVoicePromptLanguageProfiles.ENGLISH.spinnerID
    private var tempIndex = vpIndex
    /**
     * One builder is kept and reconfigured on every click, and each show() then creates a fresh
     * dialog from it.
     */
    private val dialog = AlertDialog.Builder(context, R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
    /**
     * Set by the host; while null, a confirmed choice changes only the label.
     */
    var setLanguage: ((id: Int)->Unit)? = null

    init {
        voicePromptLanguageSpinner = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.r55_view_voice_prompt_language, this)
            .findViewById(R.id.voice_prompt_language_spinner)

        // Runs only when a TTS language is stored; otherwise the label keeps its layout text and
        // vpIndex stays English.
        DevicesActivity.headset?.settings?.ttsLanguage?.let {
            val language = AsusAudio.ValidVoicePromptLanguageProfiles.fromUniqueID(it)
            vpIndex = language.spinnerID
            voicePromptLanguageSpinner.text = language.string
        }
        voicePromptLanguageSpinner.setOnClickListener {
            tempIndex = vpIndex
            // Rows follow the declaration order of values(), and the clicked row position is later
            // looked up with fromSpinnerID.
            val adapter = ArrayAdapter(
                context, R.layout.control_spinner_item, AsusAudio.ValidVoicePromptLanguageProfiles.values().map { it.string }
            )
            dialog
                .setSingleChoiceItems(adapter, vpIndex) { _, which -> tempIndex = which }
                .setPositiveButton(R.string.ok) { d, _ ->
                    vpIndex = tempIndex
                    // If no profile has this spinner ID, vpIndex is still committed, but the label
                    // and the callback are left unchanged.
                    AsusAudio.ValidVoicePromptLanguageProfiles.fromSpinnerID(vpIndex)?.let { language ->
                        voicePromptLanguageSpinner.text = language.string
                        setLanguage?.invoke(language.uniqueID)
                    }
                    d.dismiss()
                }
                .setNegativeButton(R.string.cancel) { d, _ ->
                    tempIndex = vpIndex
                    d.dismiss()
                }
                .create()
            val alertDialog = dialog.show()
            alertDialog.setTitle(resources.getString(R.string.gtb_voice_prompt_language))
            // The platform title divider is looked up by resource name; when the theme has none,
            // the lookup yields null and recolouring is skipped.
            val divider = alertDialog.findViewById<View>(
                alertDialog.context.resources.getIdentifier(
                    "android:id/titleDivider", null, null
                )
            )
            divider?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        }
    }
}
