/*
 * Launches MainActivity with the server down, reaches home and opens ROG News from its button. It
 * then checks that Robolectric's captured log, under FirebaseAnalytics' tag, holds an event with
 * item_name=news and item_category=home.
 */
package com.teltario.rog.roggamingcenter3

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.analytics.FirebaseAnalytics
import com.teltario.rog.standin.StandIn
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class HomeTest {
    init {
        StandIn.down()
        Screen.newProcess()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeAsksForBluetoothAndItsNewsButtonOpensTheNewsAndIsCounted() {
        val screen = Screen(compose)
        screen.goHome()
        screen.tapHomeButton("ROG News")
        // Home's title leaving the screen shows the news page has replaced it before the log is
        // searched.
        compose.waitUntil(5_000) { !screen.shows("ROG Gaming Center") }
        assertTrue(ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).any { "item_name=news" in it.msg && "item_category=home" in it.msg })
    }
}
