/*
 * Builds two collapsible sections, sound optimization and noise cancelling, each toggled by a
 * button whose trailing icon swaps between an open drawable and a close drawable. Both sections
 * start collapsed. Their expanded flags are local variables captured by the click listeners.
 * Expanding the ANC section also asks DevicesActivity to scroll to that button.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity

class AudioView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs){
    private val view: View
    /**
     * Loaded once and shared by both buttons; a null drawable leaves the button with no trailing
     * icon.
     */
    private val openIcon: Drawable?
    private val closeIcon: Drawable?

    init{
        openIcon = ContextCompat.getDrawable(context, R.drawable.basic_open_icon)
        closeIcon = ContextCompat.getDrawable(context, R.drawable.basic_close_icon)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, inflate returns this layout itself, so view is this view, with
        // the inflated children added.
        view = inflater.inflate(R.layout.r55es_view_audio, this, true)
        setComponent()
    }

    private fun setComponent(){
        // Whether the sound optimization section is expanded; it lives only in this method's
        // closure, so it is not kept across a new view.
        var soundOptimizationExpanded = false
        val soundOptimizationBtn = view.findViewById<Button>(R.id.sound_optimization_btn)
        val soundOptimization = view.findViewById<LinearLayout>(R.id.r55es_sound_optimization)
        // Whether the ANC section is expanded, kept in the same way.
        var ancExpanded = false
        val ancBtn = view.findViewById<Button>(R.id.anc_btn)
        val anc = view.findViewById<LinearLayout>(R.id.r55es_anc)

        // These starting icons and GONE states must match the two flags starting false; otherwise
        // the first click would show the wrong icon.
        soundOptimizationBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, openIcon, null)
        soundOptimization.visibility = GONE
        ancBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, openIcon, null)
        anc.visibility = GONE

        soundOptimizationBtn.setOnClickListener {
            if(soundOptimizationExpanded){
                soundOptimizationBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, openIcon, null)
                soundOptimization.visibility = GONE
                soundOptimizationExpanded = false
            }else{
                soundOptimizationBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, closeIcon, null)
                soundOptimization.visibility = VISIBLE
                soundOptimizationExpanded = true
            }
        }

        ancBtn.setOnClickListener {
            if(ancExpanded){
                ancBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, openIcon, null)
                anc.visibility = GONE
                ancExpanded = false
            }else{
                ancBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, closeIcon, null)
                anc.visibility = VISIBLE
                ancExpanded = true
                // ancBtn.y is measured relative to the button's own parent; if
                // DevicesActivity.activity is null, no scroll happens, and collapsing never
                // scrolls.
                DevicesActivity.activity?.scrollview(ancBtn.y.toInt())
            }
        }
    }
}
