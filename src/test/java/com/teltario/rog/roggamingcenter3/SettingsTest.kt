/*
 * Runs the program from MainActivity with no server and opens Settings from the news drawer. It
 * checks that the license agreement loads from the app's bundled assets, then picks the dark theme
 * and checks that it is saved and applied.
 */
package com.teltario.rog.roggamingcenter3

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SettingsTest {
    /**
     * This runs before the rule creates the activity, so the server address and the process-wide
     * flags are set before the program starts.
     */
    init {
        StandIn.down()
        Screen.newProcess()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } }.orEmpty()

    @Test
    fun aboutShowsThePoliciesAndTheDarkThemeIsKeptAndApplied() {
        val screen = Screen(compose)
        screen.openDrawerFromNews()
        screen.tap("Settings")
        screen.tap("About")
        screen.tap("Privacy Policy")
        screen.tap("Cancel")
        screen.tap("End User License Agreement")
        // The license agreement shows in a WebView. Its URL is read from the shadow, since
        // Robolectric's WebView loads nothing.
        compose.waitUntil(5_000) { webViews(compose.activity.window.decorView).isNotEmpty() }
        assertEquals("https://appassets.androidplatform.net/assets/eula_l.html",
            shadowOf(webViews(compose.activity.window.decorView)[0]).lastLoadedUrl)
        // Two taps on the navigation button go back to where Customize theme is found.
        screen.tapTopBarNav()
        screen.tapTopBarNav()
        screen.tap("Customize theme")
        screen.waitFor("Dark")
        // The choice is the radio button at the end of the theme's row.
        screen.tapRowEnd("Dark")
        // The choice is saved off the main thread and applied back on it: let the main looper run.
        compose.waitUntil(5_000) { compose.waitForIdle(); AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        // The theme saved in the activity's userPref and the theme AppService holds must both be
        // Dark.
        assertEquals(ROGThemeType.Dark, runBlocking { compose.activity.userPref.getTheme() })
        assertEquals(ROGThemeType.Dark, AppService.currentTheme)
    }
}
