/*
 * Opens the legacy headset pages from home's Device Manager. The headsets are set up through
 * LegacyHosts as a bonded device, optionally with an RFCOMM service answered by a headset object,
 * or as a plugged USB dongle. fromDeviceManager drives home, builds DeviceListActivity, taps the
 * named entry and returns the intent the list started; each test builds its page from that intent.
 * Every built list is kept in lists and destroyed by leave after the test, and each page is
 * destroyed at the end of its own test. The constructor downs the server and grants the Bluetooth
 * and audio permissions before MainActivity launches.
 */
package com.teltario.rog.roggamingcenter3

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.armourycrate.headsetlib.LegacyHosts
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.rog.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.widget.Switch
import android.widget.TextView
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.teltario.armourycrate.headsetlib.DongleConnection
import com.teltario.armourycrate.headsetlib.DongleRequest
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.utils.GTB
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity as R55Page
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.legacy.BeeProHeadsetStandIn
import com.teltario.armourycrate.headsetlib.R as HeadsetR
import com.teltario.armourycrate.headsetlib.ui.device.rgo.activity.DevicesActivity as RgoPage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.legacy.R55ESHeadsetStandIn
import java.time.Duration
import java.util.UUID

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class LegacyHeadsetStartTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    init {
        StandIn.down()
        Screen.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.RECORD_AUDIO)
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theDeviceListOpensTheR55esPageWhichGoesBackWhenTheHeadsetIsGone() {
        // Both the bond and the RFCOMM service use random UUIDs, and serveGaia answers on the
        // service.
        val device = LegacyHosts.bondedHeadset("00:11:22:33:44:24", "ASUS R55ES", uuid = UUID.randomUUID())
        LegacyHosts.serveRfcomm(device, UUID.randomUUID(), R55ESHeadsetStandIn()::serveGaia)
        val opened = fromDeviceManager("ASUS R55ES")
        assertEquals(DevicesActivity::class.java.name, opened.component?.className)
        val page = Robolectric.buildActivity(DevicesActivity::class.java, opened).setup()

        // Removing the device from the headset profile and broadcasting an ACL disconnect makes
        // the headset disappear. Idling the main looper delivers the broadcast to the page.
        shadowOf(LegacyHosts.headsetProfile).removeDevice(device)
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        shadowOf(Looper.getMainLooper()).idle()
        // The page reacts by starting DeviceListActivity again, and that list must no longer show
        // the headset.
        assertEquals(DeviceListActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        compose.waitUntil(5_000) { !Screen(compose).shows("ASUS R55ES") }
        page.pause().stop().destroy()
    }

    @Test
    fun theRgoPageKeepsItsBassBoostWhenOpenedAgain() {
        LegacyHosts.bondedHeadset("00:11:22:33:44:01", "ROG Strix Go")
        val opened = fromDeviceManager("ROG Strix Go")
        val page = Robolectric.buildActivity(RgoPage::class.java, opened).setup()
        // Bass boost is toggled, and the page is closed and built again from the same intent. The
        // switch must still be on, so the setting has to be kept outside the activity instance.
        page.get().findViewById<Switch>(HeadsetR.id.bass_boost_state).performClick()
        page.pause().stop().destroy()
        val again = Robolectric.buildActivity(RgoPage::class.java, opened).setup()
        assertTrue(again.get().findViewById<Switch>(HeadsetR.id.bass_boost_state).isChecked)
        again.pause().stop().destroy()
    }

    @Test
    fun theR55PageTurnsTheHeadsetsGamingModeOff() {
        // The headset starts with gaming mode 1, so the page must first read it and show the
        // switch checked before the test turns it off.
        val headset = BeeProHeadsetStandIn().apply { gamingMode = 1 }
        val device = LegacyHosts.bondedHeadset("00:11:22:33:44:02", "ROG CETRA TRUE WIRELESS", uuid = GTB.R55.uuid)
        // GTB.R55.uuid serves as both the bond's UUID and the RFCOMM service's UUID.
        LegacyHosts.serveRfcomm(device, GTB.R55.uuid, headset::serve)
        val page = Robolectric.buildActivity(R55Page::class.java, fromDeviceManager("ROG CETRA TRUE WIRELESS")).setup()
        val switch = page.get().findViewById<GtbSwitch>(HeadsetR.id.gamingMode_state)
        assertTrue(LegacyHosts.idleUntil { switch.isChecked })

        switch.isChecked = false
        // Both values must reach 0: the headset object's own gamingMode and the state BeeProHelper
        // reports.
        assertTrue(LegacyHosts.idleUntil { headset.gamingMode == 0 && BeeProHelper.getGamingModeState() == 0 })
        page.pause().stop().destroy()
    }

    /**
     * DongleConnection and DongleRequest are installed as Robolectric shadows for this test only,
     * so the page's USB traffic goes through them to the dongle plugged in via LegacyHosts.
     */
    @Test
    @Config(shadows = [DongleConnection::class, DongleRequest::class])
    fun theDonglesPageCarriesItsSettingsOverUsb() {
        val dongle = R55ESHeadsetStandIn().also { LegacyHosts.plugDongle(it) }
        LegacyHosts.bondedHeadset("00:11:22:33:44:22", "nothing bonded")
        val page = Robolectric.buildActivity(DevicesActivity::class.java, fromDeviceManager("R55ES")).setup()
        // Waits until the dongle has recorded the GET command paired with 0x25, which shows the
        // page has started reading over USB.
        assertTrue(LegacyHosts.idleUntil { dongle.commands.contains(R55ESHeadsetStandIn.GET to 0x25) })
        // The ANC spinner opens an AlertDialog. Picking item 0 and confirming must set the
        // dongle's ancMode to 1.
        page.get().findViewById<TextView>(HeadsetR.id.anc_spinner).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 0, 0L)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(LegacyHosts.idleUntil { dongle.ancMode == 1 })
        page.pause().stop().destroy()
    }

    /** From home's Device Manager (the headset service started by a Bluetooth event) the list's entry [name]: the page it asks for. */
    private fun fromDeviceManager(name: String): Intent {
        LegacyHosts.startServiceFromReceiver()
        val screen = Screen(compose)
        screen.goHome(pastNotice = false)
        screen.tapHomeButton("Device Manager")
        // Each built list is kept so that leave can destroy it after the test.
        lists += Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the list refreshes a second after it shows
        screen.tap("OK") // the background-activity notice
        screen.tap(name)
        // The tapped entry only records an activity start. The caller builds the page from the
        // returned intent.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Holds every DeviceListActivity built by fromDeviceManager during one test.
     */
    private val lists = mutableListOf<ActivityController<DeviceListActivity>>()

    @After
    fun leave() = lists.forEach { it.pause().stop().destroy() }
}
