/*
 * A Switch that can be disabled for a given number of seconds and re-enables itself from a
 * callback posted to the main looper.
 */
package com.teltario.armourycrate.headsetlib.ui.controls

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.Switch

class GtbSwitch :
    Switch {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    )

    /**
     * Each call posts its own re-enable and none is cancelled, so after two overlapping calls the
     * switch is enabled when the first delay ends.
     */
    fun setUnclickableFor(second: Long) {
        isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed({ isEnabled = true }, second * 1000)
    }
}
