/*
 * Gaming-mode settings row whose init switches to a horizontal layout, overriding the vertical
 * orientation that SettingsViewBase sets first.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.Context
import android.util.AttributeSet

import com.teltario.armourycrate.headsetlib.R

class GamingModeView(context: Context, attrs: AttributeSet?) :
    SettingsViewBase(context, attrs) {

    init {
        setOrientation(HORIZONTAL)
    }

    override fun getResourceId(): Int {
        return R.layout.view_gaming_mode
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }
}
