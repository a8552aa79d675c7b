/*
 * Robolectric tests that go from the app's home screen into the legacy headset pages and check
 * what those pages do with a bonded headset or a plugged-in dongle. Each test first sets up a
 * device through LegacyHosts. Then fromDeviceManager drives the Compose home screen to the device
 * list, taps the entry and returns the intent the list started, and the test builds that page
 * itself with Robolectric. Every device list opened this way is kept in lists and destroyed after
 * the test, while each test destroys the pages it built. The touch test combines checkControls,
 * takers and touch to check that every labelled or clickable view has a size, lies on the screen
 * and is reached by a tap at its centre.
 */
package com.teltario.rog.roggamingcenter3

import android.Manifest
import android.app.Activity
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AbstractComposeView
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.SettingsActivity
import org.robolectric.annotation.GraphicsMode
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

/**
 * The class-wide qualifiers give a 360 by 760 dp screen; the touch test overrides them with its
 * own 740 dp height.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class LegacyHeadsetStartTest {
    /**
     * The application context, used to grant permissions, send broadcasts and read which activity
     * was started last.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs during construction, after app is set and before the compose rule below is created, so
     * the Bluetooth and audio permissions are already granted when the rule launches MainActivity.
     */
    init {
        StandIn.down()
        Screen.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.RECORD_AUDIO)
    }

    /**
     * The rule launches MainActivity, whose Compose screens fromDeviceManager and the first test
     * read and tap through Screen.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theDeviceListOpensTheR55esPageWhichGoesBackWhenTheHeadsetIsGone() {
        val device = LegacyHosts.bondedHeadset("00:11:22:33:44:24", "ASUS R55ES", uuid = UUID.randomUUID())
        LegacyHosts.serveRfcomm(device, UUID.randomUUID(), R55ESHeadsetStandIn()::serveGaia)
        val opened = fromDeviceManager("ASUS R55ES")
        assertEquals(DevicesActivity::class.java.name, opened.component?.className)
        val page = Robolectric.buildActivity(DevicesActivity::class.java, opened).setup()

        // Removing the device from the headset profile and broadcasting the ACL disconnect is how
        // the headset goes away here; idling the main looper delivers the broadcast to the open
        // page.
        shadowOf(LegacyHosts.headsetProfile).removeDevice(device)
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        shadowOf(Looper.getMainLooper()).idle()
        // The page must react by starting DeviceListActivity, and waitUntil then gives the home
        // screen up to 5 s to stop showing the headset's name.
        assertEquals(DeviceListActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        compose.waitUntil(5_000) { !Screen(compose).shows("ASUS R55ES") }
        page.pause().stop().destroy()
    }

    @Test
    fun theRgoPageKeepsItsBassBoostWhenOpenedAgain() {
        LegacyHosts.bondedHeadset("00:11:22:33:44:01", "ROG Strix Go")
        val opened = fromDeviceManager("ROG Strix Go")
        val page = Robolectric.buildActivity(RgoPage::class.java, opened).setup()
        // One click flips the switch once. The same intent then opens a new RgoPage after the
        // first is destroyed, so the checked state the test expects must outlive the activity
        // instance.
        page.get().findViewById<Switch>(HeadsetR.id.bass_boost_state).performClick()
        page.pause().stop().destroy()
        val again = Robolectric.buildActivity(RgoPage::class.java, opened).setup()
        assertTrue(again.get().findViewById<Switch>(HeadsetR.id.bass_boost_state).isChecked)
        again.pause().stop().destroy()
    }

    @Test
    fun theR55PageTurnsTheHeadsetsGamingModeOff() {
        // The headset reports gaming mode 1 at the start, so the switch must first read checked
        // from it before it is turned off.
        val headset = BeeProHeadsetStandIn().apply { gamingMode = 1 }
        val device = LegacyHosts.bondedHeadset("00:11:22:33:44:02", "ROG CETRA TRUE WIRELESS", uuid = GTB.R55.uuid)
        LegacyHosts.serveRfcomm(device, GTB.R55.uuid, headset::serve)
        val page = Robolectric.buildActivity(R55Page::class.java, fromDeviceManager("ROG CETRA TRUE WIRELESS")).setup()
        val switch = page.get().findViewById<GtbSwitch>(HeadsetR.id.gamingMode_state)
        assertTrue(LegacyHosts.idleUntil { switch.isChecked })

        // The switch is set directly rather than clicked, and both the headset's value and
        // BeeProHelper's state must still reach 0.
        switch.isChecked = false
        assertTrue(LegacyHosts.idleUntil { headset.gamingMode == 0 && BeeProHelper.getGamingModeState() == 0 })
        page.pause().stop().destroy()
    }

    @Test
    @Config(shadows = [DongleConnection::class, DongleRequest::class])
    fun theDonglesPageCarriesItsSettingsOverUsb() {
        // The dongle is plugged in over USB while the DongleConnection and DongleRequest shadows
        // from the Config are installed.
        val dongle = R55ESHeadsetStandIn().also { LegacyHosts.plugDongle(it) }
        LegacyHosts.bondedHeadset("00:11:22:33:44:22", "nothing bonded")
        val page = Robolectric.buildActivity(DevicesActivity::class.java, fromDeviceManager("R55ES")).setup()
        // The page must have sent the request GET with 0x25 to the dongle before the test touches
        // the ANC control.
        assertTrue(LegacyHosts.idleUntil { dongle.commands.contains(R55ESHeadsetStandIn.GET to 0x25) })
        page.get().findViewById<TextView>(HeadsetR.id.anc_spinner).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The test expects that choosing the dialog's first item and confirming it sets the
        // dongle's ANC mode to 1.
        dialog.listView.performItemClick(null, 0, 0L)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(LegacyHosts.idleUntil { dongle.ancMode == 1 })
        page.pause().stop().destroy()
    }

    /**
     * A phone of 360 by 740 dp, walked by touch from the start to the R55ES headset's pages (the device list,
     * the page's audio, lighting and power tabs, its settings page): on each, every control that shows a word or
     * takes taps has a size, lies on the screen (scrolled to, in a scrolling page) and a touch at its centre reaches it.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onAPhoneEveryControlOnTheWayToTheR55esPagesIsOnTheScreenAndTakesTouches() {
        val device = LegacyHosts.bondedHeadset("00:11:22:33:44:24", "ASUS R55ES", uuid = UUID.randomUUID())
        LegacyHosts.serveRfcomm(device, UUID.randomUUID(), R55ESHeadsetStandIn()::serveGaia)
        val opened = fromDeviceManager("ASUS R55ES")
        // lists.last() is the device list that fromDeviceManager just built, which is checked
        // before the headset page is built on top of it.
        checkControls(lists.last().get())
        val page = Robolectric.buildActivity(DevicesActivity::class.java, opened).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Each pass checks the tab that is showing and then taps the next one: the first tab, then
        // lighting, then power. The audio tab, tapped last, is checked after the loop.
        for (tab in listOf(HeadsetR.id.lighting_btn, HeadsetR.id.power_btn, HeadsetR.id.audio_btn)) {
            checkControls(page.get())
            touch(page.get(), page.get().findViewById(tab))
        }
        checkControls(page.get())
        touch(page.get(), page.get().findViewById(HeadsetR.id.settings_btn))
        // The settings button must start SettingsActivity, which the test then builds from the
        // started intent.
        val settingsPage = shadowOf(app).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, settingsPage.component?.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, settingsPage).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        checkControls(settings.get())
        // The settings page is destroyed before the headset page under it.
        listOf(settings, page).forEach { it.pause().stop().destroy() }
    }

    /** The views a touch at (x, y) goes down through, as a ViewGroup hands it on: the topmost child under it that takes it. */
    private fun takers(v: View, x: Int, y: Int): List<View>? {
        // A hidden view, or one whose screen rectangle misses the point, takes nothing, and
        // neither do its children.
        if (!v.isShown || !rectOnScreen(v).contains(x, y)) return null
        // Children are tried topmost first: the list is sorted by z and reversed, and because the
        // sort is stable, a child added later comes before an earlier one of equal z. A Compose
        // view's inner children are not searched, so the Compose view counts as one view.
        if (v is ViewGroup && v !is AbstractComposeView) for (child in (0 until v.childCount).map { v.getChildAt(it) }.sortedBy { it.z }.asReversed())
            // The first child that takes the touch decides. This view is put in front of the
            // child's path whether or not it is clickable itself.
            takers(child, x, y)?.let { return listOf(v) + it }
        // Only when no child takes the touch does a clickable or long-clickable view end the path
        // itself.
        return if (v.isClickable || v.isLongClickable) listOf(v) else null
    }

    private fun checkControls(activity: Activity) {
        val root = activity.window.decorView
        // Every shown view that takes taps, or that shows non-blank text, is checked.
        for (v in shownViews(root).filter { it.isClickable || (it is TextView && it.text.isNotBlank()) }.toList()) {
            // getResourceEntryName throws for a view without a resource id, so such a view is
            // named by its class instead.
            val name = "${activity.javaClass.simpleName}: ${runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault(v.javaClass.simpleName)} ${(v as? TextView)?.text ?: ""}"
            // Any scrolling parent brings the whole view into sight at once, before its place is
            // measured.
            v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
            shadowOf(Looper.getMainLooper()).idle()
            val at = rectOnScreen(v)
            assertTrue("$name is 0 px: $at", at.width() > 0 && at.height() > 0)
            assertTrue("$name lies off the screen: $at", Rect(0, 0, root.width, root.height).contains(at))
            // The touch must pass through or end at v. On failure the message names the view the
            // path ends on, or null when nothing takes the touch.
            if (v.isClickable) takers(root, at.centerX(), at.centerY()).let { assertTrue("$name: a touch at its centre goes to ${it?.lastOrNull()}", it?.contains(v) == true) }
        }
    }

    /** A finger's tap at the centre of view, on its window. */
    private fun touch(activity: Activity, view: View) {
        // Down and up share one time stamp, so the tap has no duration; the second of idling after
        // it lets the click and any page change run.
        val at = rectOnScreen(view)
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.exactCenterX(), at.exactCenterY(), 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** From home's Device Manager (the headset service started by a Bluetooth event) the list's entry [name]: the page it asks for. */
    private fun fromDeviceManager(name: String): Intent {
        // The headset service is started as a broadcast receiver would start it, before home is
        // opened.
        LegacyHosts.startServiceFromReceiver()
        val screen = Screen(compose)
        screen.goHome(pastNotice = false)
        screen.tapHomeButton("Device Manager")
        // The started list is built here and kept in lists, so leave destroys it and the touch
        // test can check it.
        lists += Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the list refreshes a second after it shows
        screen.tap("OK") // the background-activity notice
        screen.tap(name)
        // The entry's page is only returned, not built: each caller builds it with the activity
        // class it expects.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Every DeviceListActivity opened, oldest first, so the last one is the list opened most
     * recently.
     */
    private val lists = mutableListOf<ActivityController<DeviceListActivity>>()

    /**
     * Lists are destroyed after each test, whether it passed or failed; pages are destroyed by the
     * tests themselves.
     */
    @After
    fun leave() = lists.forEach { it.pause().stop().destroy() }
}
