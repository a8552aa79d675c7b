/*
 * Opens the R55ES device page, DevicesActivity, under Robolectric and checks its ANC, equalizer
 * and lights controls. The headset object answers over a bonded device's RFCOMM link. openServed
 * sets up the bonded device, serves its link with the headset's serveGaia and starts the service
 * from the receiver before opening the page. LegacyHosts.idleUntil waits for a condition on the
 * headset, such as a command it has received, or for a text on the page. Every page opened goes
 * into pages, which leave closes after each test.
 */
package com.teltario.armourycrate.headsetlib

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.legacy.R55ESHeadsetStandIn
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class R55ESPageTest {
    /**
     * Opens the ANC dialog from the spinner, picks entry which and confirms with the positive
     * button.
     */
    private fun chooseAnc(page: DevicesActivity, which: Int) {
        page.findViewById<TextView>(R.id.anc_spinner).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The entry is picked with which as both its position and its id.
        dialog.listView.performItemClick(null, which, which.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Every page controller that has been opened, so leave can close each one.
     */
    private val pages = mutableListOf<ActivityController<DevicesActivity>>()

    /**
     * The page finds its device through the device_address extra.
     */
    private fun open(address: String): DevicesActivity = Robolectric.buildActivity(DevicesActivity::class.java,
        Intent().putExtra("device_address", address)).setup().also { pages.add(it) }.get()

    /** The page of a bonded R55ES whose GAIA link the stand-in headset serves. */
    private fun openServed(address: String, headset: R55ESHeadsetStandIn): DevicesActivity {
        // A bonded device with a random UUID for each test.
        val device = LegacyHosts.bondedHeadset(address, "ASUS R55ES", uuid = UUID.randomUUID())
        // Connections on this RFCOMM service are answered by the headset's serveGaia.
        LegacyHosts.serveRfcomm(device, UUID.randomUUID(), headset::serveGaia)
        LegacyHosts.startServiceFromReceiver()
        return open(address)
    }

    /** Leaving the page closes the link to the headset, as the app does. */
    @After
    fun leave() = pages.forEach { it.pause().stop().destroy() }

    @Test
    fun ancModeGoesToTheHeadsetOverGaiaAndIsReadBack() {
        val headset = R55ESHeadsetStandIn()
        val page = openServed("00:11:22:33:44:21", headset)
        // Waits until the page has sent a GET for 0x25 before any choice is made.
        assertTrue(LegacyHosts.idleUntil { headset.commands.contains(R55ESHeadsetStandIn.GET to 0x25) })
        chooseAnc(page, 0)
        // Entry 0 of the dialog sets ancMode to 1 on the headset.
        assertTrue(LegacyHosts.idleUntil { headset.ancMode == 1 })
        val chosen = page.findViewById<TextView>(R.id.anc_spinner).text.toString()
        // The page is removed from pages as it is closed here, so leave does not close it a second
        // time.
        pages.removeAt(0).pause().stop().destroy()

        // Opened without openServed, so no new link is served for this page.
        val again = open("00:11:22:33:44:21")
        // The new page must show the same spinner text the earlier choice left.
        assertTrue(LegacyHosts.idleUntil { again.findViewById<TextView>(R.id.anc_spinner).text.toString() == chosen })
    }

    @Test
    fun okWithoutPickingKeepsTheHeadsetsAncMode() {
        val headset = R55ESHeadsetStandIn() // ANC off: the dialog's second entry
        val page = openServed("00:11:22:33:44:22", headset)
        // The GET 0x2B commands are counted under the headset's lock, since the list is filled
        // while the link is served.
        val levelReads = { synchronized(headset) { headset.commands.count { it == R55ESHeadsetStandIn.GET to 0x2B } } }
        assertTrue(LegacyHosts.idleUntil { levelReads() > 0 })
        val before = levelReads()
        // OK is pressed with no entry picked.
        page.findViewById<TextView>(R.id.anc_spinner).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // OK reads the level back after any mode change, so the headset has had the change by then.
        assertTrue(LegacyHosts.idleUntil { levelReads() > before })
        // ANC stays off at 0, the mode the headset started with.
        assertEquals(0, headset.ancMode)
    }

    @Test
    fun theEqualizerProfileOpensItsDialog() {
        val page = openServed("00:11:22:33:44:23", R55ESHeadsetStandIn())
        page.findViewById<TextView>(R.id.equalizer_profile).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog has one entry for each ValidEqualizerProfiles value.
        assertEquals(AsusAudio.ValidEqualizerProfiles.values().size, dialog.listView.adapter.count)
    }

    @Test
    fun theLightsPowerNoticeStaysWhenThePageIsRecreated() {
        openServed("00:11:22:33:44:25", R55ESHeadsetStandIn())
        val lights = pages[0].get().findViewById<Switch>(R.id.lighting_state)
        // Turned off first so that setting it on is a change.
        lights.isChecked = false
        lights.isChecked = true
        // Runs what the switch posted to the main looper, so the notice is showing before the page
        // is recreated.
        shadowOf(Looper.getMainLooper()).idle()
        // A turn of the phone (or a process restore) makes the system recreate the page and its dialog fragment.
        pages[0].recreate()
        // The notice is found by its tag "Title" in the recreated page's fragment manager, so it
        // is the restored fragment.
        val notice = pages[0].get().supportFragmentManager.findFragmentByTag("Title") as DialogFragment
        assertTrue(notice.dialog!!.isShowing)
        assertEquals("Power consumption", notice.dialog!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
    }

}
