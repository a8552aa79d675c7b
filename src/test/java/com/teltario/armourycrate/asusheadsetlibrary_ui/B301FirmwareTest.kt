/*
 * Runs the firmware update the way a user reaches it. The app is opened from the start, the
 * firmware page shows the new version, and a second tap sends it to the earbuds. The test then
 * compares the downloaded package file with the bytes the simulated earbuds received. The page
 * host's helpers serve the earbud links and the downloads before the page opens.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui

import android.os.BatteryManager
import android.os.Environment
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.standin.StandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * From the start: the firmware page fetches the update from the firmware server (the stand-in
 * server on this machine, through the rog.server setting) and sends it to the earbuds.
 */
class B301FirmwareTest : B301PageHost() {
    init {
        StandIn.start(country = "DE") // a country without an age limit: the privacy policy asks for no age
        Screen.newProcess()
    }

    @Test
    fun firmwareFromTheServerIsSentToTheEarbuds() {
        // Reports 80 percent battery capacity to the app before the update starts.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        serveB301Links(btDevice, headset)
        fetchDownloads()
        openFromStart()
        // The same labelled button is tapped twice: the first tap leads to the ready-version
        // message, and the second starts the update.
        compose.onNode(hasText("Firmware update") and hasClickAction()).performClick()
        waitFor("New firmware is ready 1.2.4")
        compose.onNode(hasText("Firmware update") and hasClickAction()).performClick()
        // The transfer gets up to 20 s to reach the success message.
        waitFor(app.getString(R.string.o701_update_successful), 20000)
        // The package file the download helper wrote must equal, byte for byte, the firmware the
        // headset received.
        assertArrayEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "B301.fot").readBytes(), headset.firmware.toByteArray())
    }
}
