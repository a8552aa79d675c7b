/*
 * Launches MainActivity with the server down and the Bluetooth and audio permissions granted, then
 * taps Device Manager on home. It checks that the recorded start targets DeviceListActivity. It
 * then builds that activity from the recorded intent, because Robolectric records the start
 * without running it, and checks that DeviceManager.instance reports it has started.
 */
package com.teltario.rog.roggamingcenter3

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.armourycrate.asusheadsetlibrary_ui.manager.DeviceManager
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.rog.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class DeviceManagerStartTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    init {
        // These steps run in the constructor, so the server state, fresh process and permission
        // grants are all in place before the rule launches MainActivity.
        StandIn.down()
        Screen.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.RECORD_AUDIO)
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun homesDeviceManagerOpensTheDeviceListWhichStartsTheProviders() {
        val screen = Screen(compose)
        screen.goHome(pastNotice = false)
        screen.tapHomeButton("Device Manager")
        // nextStartedActivity takes the recorded intent off the shadow application's queue.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DeviceListActivity::class.java.name, started.component?.className)
        val list = Robolectric.buildActivity(DeviceListActivity::class.java, started).setup()
        assertTrue(DeviceManager.instance.isStart)
        // Takes the built list through the rest of its lifecycle before the test ends.
        list.pause().stop().destroy()
    }
}
