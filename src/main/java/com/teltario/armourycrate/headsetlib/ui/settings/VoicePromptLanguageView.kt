/*
 * Provides a settings row that shows the current voice prompt language and, on tap, opens a
 * single-choice dialog listing all language profiles. It reads the initial value from
 * headset.settings.ttsLanguage at construction. A tap while the dialog is open only changes
 * tempIndex. OK commits that index, updates the label and reports the profile's unique ID through
 * setLanguage. Cancel discards the pending pick.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class VoicePromptLanguageView(
  context: Context,
  attrs: AttributeSet?
)
  : SettingsViewBase(context, attrs) {
  val tag = "VoicePromptLanguageView"

  private val voicePromptLanguageTitle: TextView = findViewById(R.id.voice_prompt_language_title)
  private val voicePromptLanguageSpinner: TextView = findViewById(R.id.voice_prompt_language_spinner)

  override fun getResourceId() = R.layout.view_voice_prompt_language

  /**
   * Receives the chosen profile's uniqueID on OK; while null, the label still changes but nothing
   * is reported.
   */
  var setLanguage: ((Int) -> Unit)? = null


  /**
   * One builder is reused: each tap reassigns items and buttons on it before create().
   */
  private val dialog = AlertDialog.Builder(context,
    R.style.Theme_ASUS_Headset_Dialog_Alert_Spinner)
  /**
   * Committed spinner position; tempIndex holds the pending pick so Cancel can restore it.
   */
  private var singleChoiceIndex: Int = 1
  private var tempIndex: Int = 1

  init {
    var language = AsusAudio.ValidVoicePromptLanguageProfiles.fromUniqueID(headset.settings.ttsLanguage)
    singleChoiceIndex = language.spinnerID
    voicePromptLanguageSpinner.setText(language.string)
    voicePromptLanguageSpinner.setOnClickListener {
      tempIndex = singleChoiceIndex
      dialog
        .setSingleChoiceItems(
          ArrayAdapter(context,
            R.layout.spinner_item,
            AsusAudio.ValidVoicePromptLanguageProfiles.values().map { it.string }),
          singleChoiceIndex
        ) { _, pos ->
          tempIndex = pos
        }
        .setPositiveButton(R.string.ok
        ) { di, _ ->
          singleChoiceIndex = tempIndex
          // fromSpinnerID may return null; then the label and callback stay unchanged although
          // singleChoiceIndex was already updated.
          AsusAudio.ValidVoicePromptLanguageProfiles.fromSpinnerID(singleChoiceIndex)?.also {
            language = it
            voicePromptLanguageSpinner.setText(language.string)
            setLanguage?.invoke(language.uniqueID)
          }
          di.dismiss()
        }
        .setNegativeButton(R.string.cancel
        ) { di, _ ->
          tempIndex = singleChoiceIndex
          di.dismiss()
        }
        .create()

      dialog.show().apply {
        setTitle(voicePromptLanguageTitle.text)
        // Tint the platform title divider of the dialog
        findViewById<View>(this.context.resources.getIdentifier("android:id/titleDivider", null, null))
          ?.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
      }
    }
  }

}
