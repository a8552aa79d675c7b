package com.teltario.armourycrate.asusheadsetlibrary_ui

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

/** The B301 pages, opened from the device list, read the earbuds and send each change to them. */
class B301PagesTest : B301PageHost() {
    @Test
    fun pagesReadTheEarbudsAndSendEachChange() {
        serve(headset::serveGaia)
        openFromDeviceList()
        compose.onNodeWithText("Lighting").performClick()
        waitFor("Lighting switch")
        compose.onNodeWithText("ON").performClick()
        // Tapping the ON label is expected to leave ledSwitch at 0, and tapping OFF below is
        // expected to give gamingMode 1.
        waitUntil { headset.ledSwitch == 0 }
        back()
        compose.onNodeWithText("Settings").performClick()
        waitFor("Gaming mode")
        compose.onNodeWithText("OFF").performClick()
        waitUntil { headset.gamingMode == 1 }
    }
}
