/*
 * Inflates the title bar layout into this view, wires the back button to close the hosting
 * activity, and hides the settings button.
 */
package com.teltario.armourycrate.headsetlib.ui.device.rgo.settings

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import com.teltario.armourycrate.headsetlib.R

class TitlebarView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs){
    private val settingsButton: ImageButton
    private val sbcBtn: Button
    private val backButton: Button
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.rgo_view_titlebar, this)
        sbcBtn =view.findViewById(R.id.sbc_btn)
        backButton =view.findViewById(R.id.back_btn)
        settingsButton = view.findViewById(R.id.settings_btn)

        // Assumes the view was inflated with an Activity context; any other context throws
        // ClassCastException when the button is clicked.
        backButton.setOnClickListener {
            (context as Activity).finish()
        }

        settingsButton.visibility = View.GONE
    }
}
