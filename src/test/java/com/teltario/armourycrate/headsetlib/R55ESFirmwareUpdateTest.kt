/*
 * Robolectric tests of the R55ES firmware update through the legacy pages. update() serves the
 * earbuds or uses the plugged dongle, starts the service, serves the downloads and taps update.
 * Each test then waits for the page's next download request or an error dialog. Pages are kept in
 * order so leave() can destroy them newest first.
 */
package com.teltario.armourycrate.headsetlib

import android.app.AlertDialog
import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.teltario.armourycrate.headsetlib.helper.ota.OTAHelper
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.SettingsActivity
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.legacy.R55ESHeadsetStandIn
import java.time.Duration
import java.util.UUID

/** R55ES page -> settings -> firmware update: the page fetches the package and updates the earbuds (stand-in) through the SDK, or the dongle over USB HID. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [DongleConnection::class, DongleRequest::class])
class R55ESFirmwareUpdateTest {
    private val app = LegacyHosts.app
    /**
     * Its request count shows when the page asks for another file.
     */
    private val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
    private val pages = mutableListOf<ActivityController<*>>()

    @After
    fun leave() {
        System.clearProperty("r55es.standin.failPageProgram")
        OTAHelper.stop()
        LegacyHosts.dongle = null
        pages.reversed().forEach { it.pause().stop().destroy() }
    }

    @Test
    fun theFirmwarePageUpdatesTheEarbuds() {
        update()
        val asked = downloads.requestCount
        // after the success the page asks for the version list again
        assertTrue(waitFor { downloads.requestCount > asked || error() != null })
        // With no error dialog, this compares null with null and passes.
        assertEquals(null, error()?.findViewById<TextView>(android.R.id.message)?.text)
    }

    @Test
    fun aFailedPartitionWriteIsShownOnThePage() {
        System.setProperty("r55es.standin.failPageProgram", "true")
        update()
        assertTrue(waitFor { error() != null })
        val message = error()!!.findViewById<TextView>(android.R.id.message).text
        assertTrue(message.toString(), message.startsWith("E") && message.contains("Please try again"))
    }

    @Test
    fun theDongleIsUpdatedOverUsb() {
        LegacyHosts.plugDongle(R55ESHeadsetStandIn())
        // bondedHeadset still clears the shared RFCOMM socket and grants BLUETOOTH_CONNECT, though
        // no earbuds are served.
        LegacyHosts.bondedHeadset("00:11:22:33:44:23", "nothing bonded")
        // The address joins the decimal forms of plugDongle's ids: 0x0B05 is 2821 and 0x1AD3 is
        // 6867, giving 28216867.
        update("${0x0B05}${0x1AD3}")
        val asked = downloads.requestCount
        assertTrue(waitFor { downloads.requestCount > asked || error() != null })
        assertEquals(null, error()?.findViewById<TextView>(android.R.id.message)?.text)
    }

    /** Runs the main looper as time passes (the SDK's steps wait on it) until [done], 60 s at most. */
    private fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 60000
        // Each pass moves the looper 10 ms and sleeps 10 ms, so looper time roughly follows wall
        // time.
        while (!done() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)).also { Thread.sleep(10) }
        return done()
    }

    /** The page's error dialog (ErrorDialog builds plain alert dialogs; the loading modal is one too, of its own class). */
    private fun error() = ShadowDialog.getShownDialogs().lastOrNull { it.javaClass == AlertDialog::class.java && it.isShowing }

    /** Opens the R55ES page and its settings, and taps the firmware update once the page offers the new package. */
    private fun update(address: String? = null) {
        // Without an address, the earbuds' GAIA server takes the shared RFCOMM socket before the
        // service starts, so the page's connect finds it.
        val device = address ?: LegacyHosts.bondedHeadset(R55ESEarbudsLink.ADDRESS, "ASUS R55ES", uuid = UUID.randomUUID()).also {
            LegacyHosts.serveRfcomm(it, UUID.randomUUID(), R55ESHeadsetStandIn()::serveGaia)
        }.address
        LegacyHosts.startServiceFromReceiver()
        LegacyHosts.serveDownloads(LegacyHosts.r55esFirmware())
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        val devices = Robolectric.buildActivity(DevicesActivity::class.java, Intent().putExtra("device_address", device)).setup()
        pages.add(devices)
        // Settings open only once OTAHelper.checkBatteryLevel is true, with the capacity set to 80
        // above.
        assertTrue(LegacyHosts.idleUntil { OTAHelper.checkBatteryLevel })
        devices.get().findViewById<View>(R.id.settings_btn).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        pages.add(settings)
        val button = settings.get().findViewById<Button>(R.id.update_btn)
        assertTrue(LegacyHosts.idleUntil { button.isEnabled })
        // For the earbuds, the socket is swapped only after the page's GAIA link holds the first
        // one.
        if (address == null) LegacyHosts.earbudsForUpdate()
        button.performClick()
    }
}
