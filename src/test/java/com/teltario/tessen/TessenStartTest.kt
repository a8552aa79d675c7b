/*
 * Robolectric test that starts the program at MainActivity and goes through home's Device Manager
 * to the controller's page. The init block runs when the class is constructed, before the compose
 * rule launches MainActivity, so permissions and the plugged-in controller are in place first.
 * Activities started along the way are built by hand from the intents the taps started. The looper
 * is advanced so that the list's delayed scan runs.
 */
package com.teltario.tessen

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.rog.roggamingcenter3.MainActivity
import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** From the program's start: home's Device Manager lists the plugged-in controller, whose entry opens its page. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = [ShadowTessenConnection::class, ShadowTessenRequest::class])
class TessenStartTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    init {
        StandIn.down()
        Screen.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.RECORD_AUDIO)
        TessenUsbHost.plugIn()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun deviceListShowsThePluggedInControllerAndOpensItsPage() {
        val screen = Screen(compose)
        screen.goHome(pastNotice = false)
        screen.tapHomeButton("Device Manager")
        // The home tap only asks for DeviceListActivity; building it from that intent is what
        // opens it.
        Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the list scans 1 s after it opens
        screen.waitFor("ROG TESSEN")
        screen.tap("ROG TESSEN")
        // The tapped entry must start DeviceActivity, which is then opened the same way.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(DeviceActivity::class.java.name, page.component?.className)
        Robolectric.buildActivity(DeviceActivity::class.java, page).setup()
    }
}
