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
        val device = LegacyHosts.bondedHeadset("00:11:22:33:44:24", "ASUS R55ES", uuid = UUID.randomUUID())
        LegacyHosts.serveRfcomm(device, UUID.randomUUID(), R55ESHeadsetStandIn()::serveGaia)
        LegacyHosts.startServiceFromReceiver()
        val screen = Screen(compose)
        screen.goHome(pastNotice = false)
        screen.tapHomeButton("Device Manager")
        val list = Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the list refreshes a second after it shows
        screen.tap("OK") // the background-activity notice
        screen.tap("ASUS R55ES")
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(DevicesActivity::class.java.name, opened.component?.className)
        val page = Robolectric.buildActivity(DevicesActivity::class.java, opened).setup()

        shadowOf(LegacyHosts.headsetProfile).removeDevice(device)
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DeviceListActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        compose.waitUntil(5_000) { !screen.shows("ASUS R55ES") }
        page.pause().stop().destroy()
        list.pause().stop().destroy()
    }

    @Test
    fun theRgoPageKeepsItsBassBoostWhenOpenedAgain() {
        LegacyHosts.bondedHeadset("00:11:22:33:44:01", "ROG Strix Go")
        LegacyHosts.startServiceFromReceiver()
        val screen = Screen(compose)
        screen.goHome(pastNotice = false)
        screen.tapHomeButton("Device Manager")
        val list = Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        screen.tap("OK")
        screen.tap("ROG Strix Go")
        val opened = shadowOf(app).nextStartedActivity
        val page = Robolectric.buildActivity(RgoPage::class.java, opened).setup()
        page.get().findViewById<Switch>(HeadsetR.id.bass_boost_state).performClick()
        page.pause().stop().destroy()
        val again = Robolectric.buildActivity(RgoPage::class.java, opened).setup()
        assertTrue(again.get().findViewById<Switch>(HeadsetR.id.bass_boost_state).isChecked)
        again.pause().stop().destroy()
        list.pause().stop().destroy()
    }
}
