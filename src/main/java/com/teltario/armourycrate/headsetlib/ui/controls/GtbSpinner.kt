/*
 * A Spinner whose choices are set by assigning a list of strings; each assignment builds a new
 * ArrayAdapter over that list and installs it, so entries and the shown options stay in step.
 */
package com.teltario.armourycrate.headsetlib.ui.controls

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.teltario.armourycrate.headsetlib.R

class GtbSpinner : Spinner {
    var entries: List<String> = listOf()
        set(value) {
            field = value
            // The adapter uses the platform dropdown row for the closed view and
            // R.layout.spinner_item for the open list; `adapter` inside apply resolves to the
            // Spinner's property.
            ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, entries).apply {
                setDropDownViewResource(R.layout.spinner_item)
                adapter = this
            }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {

    }
}
