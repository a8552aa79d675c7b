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
    private val openIcon: Drawable?
    private val closeIcon: Drawable?

    init{
        openIcon = ContextCompat.getDrawable(context, R.drawable.basic_open_icon)
        closeIcon = ContextCompat.getDrawable(context, R.drawable.basic_close_icon)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.r55es_view_audio, this, true)
        setComponent()
    }

    private fun setComponent(){
        // state1 tracks whether the sound optimization section is expanded; it lives only in this
        // method's closure, so it is not kept across a new view.
        var state1 = false
        val soundOptimizationBtn = view.findViewById<Button>(R.id.sound_optimization_btn)
        val soundOptimization = view.findViewById<LinearLayout>(R.id.r55es_sound_optimization)
        // state2 tracks whether the ANC section is expanded, in the same way as state1.
        var state2 = false
        val ancBtn = view.findViewById<Button>(R.id.anc_btn)
        val anc = view.findViewById<LinearLayout>(R.id.r55es_anc)

        // Both sections start collapsed, showing the open icon.
        soundOptimizationBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, openIcon, null)
        soundOptimization.visibility = GONE
        ancBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, openIcon, null)
        anc.visibility = GONE

        soundOptimizationBtn.setOnClickListener {
            if(state1){
                soundOptimizationBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, openIcon, null)
                soundOptimization.visibility = GONE
                state1 = false
            }else{
                soundOptimizationBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, closeIcon, null)
                soundOptimization.visibility = VISIBLE
                state1 = true
            }
        }

        ancBtn.setOnClickListener {
            if(state2){
                ancBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, openIcon, null)
                anc.visibility = GONE
                state2 = false
            }else{
                ancBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, closeIcon, null)
                anc.visibility = VISIBLE
                state2 = true
                // When the ANC section expands, the page scrolls to its button so the newly shown
                // controls come into view; nothing scrolls if no DevicesActivity instance is set.
                DevicesActivity.activity?.scrollview(ancBtn.y.toInt())
            }
        }
    }
}
