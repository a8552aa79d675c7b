package com.teltario.rog.roggamingcenter3

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.librogaccore.ui.feedback.FeedbackHubDialog
import com.teltario.rog.standin.StandIn
import com.teltario.rog.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class FeedbackTest {
    private val server: StandInServer = StandIn.start().also { Screen.newProcess() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = server.stop()

    @Test
    fun drawerFeedbackGoesThroughTheRatingSheetToTheFormWhichRefusesAnEmptyText() {
        val screen = Screen(compose)
        screen.openDrawerFromNews()
        screen.tap("Feedback Hub")
        screen.waitFor("Are you satisfied with the app?")
        screen.tap("Needs improvement")
        screen.waitFor("Send")
        screen.type("E-mail(required)", "user@example.com")
        screen.tap("Send")
        compose.waitForIdle()
        // Nothing is sent: the form stays, with no thanks and no record on the server.
        assertTrue(screen.shows("Send"))
        assertTrue(server.records.isEmpty())
    }

    @Test
    fun sideBarFeedbackOfTheViewPagesOpensTheRatingSheetThenTheFeedbackHubDialog() {
        val screen = Screen(compose)
        screen.goHome()
        // What the device list's side bar (ROGCompatActivity) does on its Feedback Hub button.
        (compose.activity.application as ROGApplication).onShowFeedBackHubBottomNavigation()
        screen.waitFor("Are you satisfied with the app?")
        screen.tap("Needs improvement")
        screen.waitFor("Send")
        assertTrue(compose.activity.supportFragmentManager.fragments.any { it is FeedbackHubDialog })
    }
}
