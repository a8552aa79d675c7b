package com.teltario.rog.roggamingcenter3

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.libroguicore.service.AppService
import com.teltario.rog.libroguicore.ui.theme.ROGThemeType
import com.teltario.rog.standin.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SettingsTest {
    init {
        StandIn.down()
        Screen.newProcess()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun darkThemeIsKeptAndApplied() {
        val screen = Screen(compose)
        screen.openDrawerFromNews()
        screen.tap("Settings")
        screen.tap("Customize theme")
        screen.waitFor("Dark")
        // The choice is the radio button at the end of the theme's row.
        screen.tapRowEnd("Dark")
        compose.waitUntil(5_000) { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        assertEquals(ROGThemeType.Dark, runBlocking { compose.activity.userPref.getTheme() })
        assertEquals(ROGThemeType.Dark, AppService.currentTheme)
    }
}
