/*
 * Opens the drawer from the news page and visits each entry in turn. A tap must close the drawer
 * and show the entry's page, and the top bar's navigation button must bring the drawer back; User
 * Center needs that button twice. Device Manager comes last because it leaves MainActivity. It
 * only records a start of DeviceListActivity, which the test reads from the shadow application.
 */
package com.teltario.rog.roggamingcenter3

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.standin.StandIn
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class DrawerTest {
    init {
        // Runs before the rule launches MainActivity, so the program starts with no server and a
        // fresh process.
        StandIn.down()
        Screen.newProcess()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun everyDrawerItemOpensItsPage() {
        val screen = Screen(compose)
        screen.openDrawerFromNews()
        // Each item closes the drawer (its Feedback Hub leaves the screen) and opens its page; the
        // user center's sign-in page has a back button (to the news page), the others the drawer's.
        for ((item, page) in listOf("User Center" to "Global service", "Remote Control" to "Connect by QR code",
                "Settings" to "Customize theme", "ROG News" to "ROG News")) {
            screen.tap(item)
            compose.waitUntil(5_000) { !screen.shows("Feedback Hub") }
            screen.waitFor(page)
            if (item == "User Center") screen.tapTopBarNav()
            screen.tapTopBarNav()
            screen.waitFor("Feedback Hub")
        }
        screen.tap("Device Manager")
        // peekNextStartedActivity waits for the start without consuming it. nextStartedActivity
        // then takes it off the queue for the check.
        compose.waitUntil(5_000) { shadowOf(compose.activity.application).peekNextStartedActivity() != null }
        assertEquals(DeviceListActivity::class.java.name, shadowOf(compose.activity.application).nextStartedActivity.component?.className)
    }
}
