/*
 * Inflates the title bar layout into this LinearLayout and wires its buttons: back finishes the
 * hosting Activity, and the settings button opens SettingsActivity but is shown only when the host
 * is a DevicesActivity.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.SettingsActivity

class TitlebarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val backButton: Button
    private val settingsButton: ImageButton
    private val sbcBtn: Button

    init {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.r55_view_titlebar, this)
        sbcBtn = view.findViewById(R.id.sbc_btn)
        backButton = view.findViewById(R.id.back_btn)
        settingsButton = view.findViewById(R.id.settings_btn)

        // The context is cast to Activity, so this view must be built with an Activity context
        // directly; any other context makes the click throw ClassCastException.
        backButton.setOnClickListener {
            (context as Activity).finish()
        }
        settingsButton.setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
        // The host type is checked once, at construction; GONE also removes the button's space
        // from the row.
        settingsButton.visibility = when (context) {
            is DevicesActivity -> View.VISIBLE
            else -> View.GONE
        }
    }
}
