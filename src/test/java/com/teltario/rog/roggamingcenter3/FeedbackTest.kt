package com.teltario.rog.roggamingcenter3

import android.os.Looper
import android.view.Gravity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.rog.librogaccore.ui.feedback.FeedbackHubDialog
import com.teltario.rog.standin.StandIn
import com.teltario.rog.standin.StandInServer
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class FeedbackTest {
    companion object {
        private lateinit var server: StandInServer

        // Before the application starts: its Retrofit hosts are built then (started later, the program calls its real hosts).
        @JvmStatic @BeforeClass
        fun startServer() { server = StandIn.start() }

        @JvmStatic @AfterClass
        fun stopServer() { server.stop(); System.clearProperty("rog.server") }
    }

    init { Screen.newProcess(); server.records.clear() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val screen = Screen(compose)

    /** Home, the news page's drawer, its Feedback Hub (the rating sheet), "Needs improvement": the form. */
    private fun openFormFromTheDrawer() {
        screen.goHomeConfirmingAge()
        screen.tapHomeButton("ROG News")
        compose.waitUntil(5_000) { !screen.shows("ROG Gaming Center") }
        screen.tapTopBarNav()
        screen.tap("Feedback Hub")
        screen.waitFor("Are you satisfied with the app?")
        screen.tap("Needs improvement")
        screen.waitFor("Send")
        screen.type("E-mail(required)", "user@example.com")
    }

    @Test
    fun drawerFeedbackGoesThroughTheRatingSheetToTheFormWhichRefusesAnEmptyText() {
        openFormFromTheDrawer()
        screen.tap("Send")
        // Nothing is sent: the form stays, with no record on the server; Send collects a debug log instead.
        assertTrue(screen.shows("Send"))
        assertTrue(server.records.isEmpty())
        assertEquals("Collect debug log finished. Connect to PC and copy from document folder.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun drawerFeedbackFormSendsItsRecordAndTheZippedLogToTheServerAndShowsTheThanks() {
        openFormFromTheDrawer()
        screen.type("Describe the problem or your suggestion", "The news list is empty")
        tapBoxLeftOf("I agree to the collection") // the consent opens the data act dialog
        tapBoxLeftOf("I confirm") // its age claim (the server's country has an age limit)
        screen.tap("Agree")
        // The agreement is stored in the background; a user takes longer than that to tap Send.
        compose.waitUntil(5_000) { runBlocking { compose.activity.userPref.getPPClaimInFeedbackHub() } != null }
        screen.tap("Send")
        // The server's answer (the record, upload and checksum calls run in real time): the thanks sheet.
        compose.waitUntil(20_000) { compose.onAllNodes(hasContentDescription("Close sheet"), true).fetchSemanticsNodes().isNotEmpty() }
        val (id, record) = server.records.entries.single().toPair()
        assertEquals("The news list is empty", record["description"])
        assertTrue((record["privacy_agreed_at"] as String).isNotEmpty())
        val log = File(compose.activity.filesDir, "RLogOutput").listFiles()!!.single { it.name.startsWith("Android_Log_") }
        assertArrayEquals(log.readBytes(), server.uploads[id])
    }

    @Test
    fun aDragOverTheConsentBoxLeavesItUncheckedSoSendStillSendsNothing() {
        openFormFromTheDrawer()
        screen.type("Describe the problem or your suggestion", "The news list is empty")
        compose.onAllNodes(hasText("I agree to the collection", substring = true), true)[0]
            .performTouchInput { swipe(Offset(-25.dp.toPx(), centerY), Offset(100.dp.toPx(), centerY)) }
        compose.waitForIdle()
        screen.tap("Send")
        assertEquals("Collect debug log finished. Connect to PC and copy from document folder.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesTheOpenCategoryMenu() {
        openFormFromTheDrawer()
        screen.tap("Category")
        screen.waitFor("News")
        Espresso.pressBack()
        compose.waitForIdle()
        assertTrue(!screen.shows("News") && screen.shows("Send"))
    }

    private fun tapBoxLeftOf(text: String) {
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text, substring = true), true).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text, substring = true), true)[0].performTouchInput { click(Offset(-25.dp.toPx(), centerY)) }
        compose.waitForIdle()
    }

    @Test
    fun deviceListSideBarFeedbackOpensTheRatingSheetThenTheFeedbackHubDialog() {
        screen.goHomeConfirmingAge()
        screen.tapHomeButton("Device Manager")
        val list = Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(compose.activity.application).nextStartedActivity).setup().get()
        // Its side bar, opened as its top bar's button does (without the slide: this test draws no frames).
        list.drawerLayout!!.openDrawer(Gravity.START, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.tap("Feedback Hub")
        screen.waitFor("Are you satisfied with the app?")
        screen.tap("Needs improvement") // ROGApplication.onShowFeedBackHub
        screen.waitFor("Send")
        assertTrue(list.supportFragmentManager.fragments.any { it is FeedbackHubDialog })
    }
}
