/*
 * Application base that keeps process-wide UI pieces: a main-thread coroutine scope, the fragment
 * manager of the resumed activity, and hooks the app overrides for feedback and theme.
 */
package com.teltario.rog.libroguicore

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentManager
import com.teltario.rog.libroguicore.service.AppService
import com.teltario.rog.libroguicore.ui.theme.ROGThemeType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Base application of the ROG modules. Activities hand it their fragment manager on resume, so
 * the feedback sheet and dialog can be shown from anywhere.
 */
open class ROGBaseApplication : Application() {

    /**
     * SupervisorJob keeps one failed child from cancelling the others; nothing here cancels the
     * scope.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Null until an activity hands one over; after that it is the last one handed over.
     */
    var supportFragmentManager: FragmentManager? = null

    open fun setFragmentManager(supportFragmentManager: FragmentManager) {
        this.supportFragmentManager = supportFragmentManager
    }

    /**
     * Opens the feedback hub; the app decides how.
     */
    open fun onShowFeedBackHub() {}

    /**
     * Opens the rating sheet from the side bar's feedback button; the app decides how.
     */
    open fun onShowFeedBackHubBottomNavigation() {}

    /**
     * Applies AppService.currentTheme as the night mode of every activity.
     */
    open fun refreshUIMode() {
        // AppCompat recreates started activities whose night mode changes, so calling this again
        // with an unchanged theme restarts nothing.
        AppCompatDelegate.setDefaultNightMode(
            when (AppService.currentTheme) {
                ROGThemeType.Dark -> AppCompatDelegate.MODE_NIGHT_YES
                ROGThemeType.Light -> AppCompatDelegate.MODE_NIGHT_NO
                ROGThemeType.System -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
