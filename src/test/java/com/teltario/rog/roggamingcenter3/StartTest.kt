/*
 * Checks a first launch with no server: the loading screen, then the privacy policy, then home
 * with its four buttons.
 */
package com.teltario.rog.roggamingcenter3

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.libroguicore.service.AppService
import com.teltario.rog.standin.StandIn
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartTest {
    init {
        // No server answers the country lookup.
        StandIn.down()
        Screen.newProcess()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun loadingScreenThenPrivacyPolicyThenHome() {
        val screen = Screen(compose)
        // Right after the activity starts, the loading screen shows neither the policy nor home.
        assertFalse(screen.shows("Privacy Policy"))
        assertFalse(screen.shows("ROG Gaming Center"))
        // The privacy policy comes next until it has been accepted once (kept in the preferences).
        screen.goHome(pastNotice = false)
        // Reaching home without a country answer leaves the age check marked finished.
        assertTrue(AppService.isAgeCheckFinished)
        listOf("Device Manager", "Remote Control", "ROG News", "User Center").forEach { assertTrue(it, screen.shows(it)) }
    }
}
