/*
 * Process-wide mutable app flags and version strings, plus a single slot for a theme-change
 * listener.
 */
package com.teltario.rog.libroguicore.service

import com.teltario.rog.libroguicore.ui.theme.ROGThemeType

object AppService {
    var isChina: Boolean = false
    var isPPAgreed: Boolean = false
    var coreVersion: String = "6.0.2"
    var appVersion: String = "0.0.0"
    var uwpVersion: String = "0.0.0"
    var isPPNeedToShowAtLaunch: Boolean = true
    private var themeChangedListener: (() -> (Unit))? = null
    var currentTheme: ROGThemeType = ROGThemeType.System

    fun onThemeChanged() {
        themeChangedListener?.let { it() }
    }

    fun setThemeChangedListener(listener: () -> (Unit)) {
        // Only one listener is kept, so a new one replaces the old. Until one is set,
        // onThemeChanged does nothing.
        themeChangedListener = listener
    }
    var isAgeCheckFinished: Boolean = false
}
