package com.teltario.rog.roggamingcenter3

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.armourycrate.headsetlib.LegacyHosts
import com.teltario.armourycrate.headsetlib.R as HeadsetR
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.SettingsActivity
import com.teltario.rog.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.legacy.R55ESHeadsetStandIn
import java.time.Duration
import java.util.UUID

/**
 * A phone of 360 by 740 dp, walked by touch from the start to the R55ES headset's pages (the device list,
 * the page's audio, lighting and power tabs, its settings page): on each, every control that shows a word or
 * takes taps has a size, lies on the screen (scrolled to, in a scrolling page) and a touch at its centre reaches it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class PhoneScreenWalkTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    init {
        StandIn.down()
        Screen.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.RECORD_AUDIO)
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun everyControlOnTheWayToTheHeadsetsPagesIsOnTheScreenAndTakesTouches() {
        val device = LegacyHosts.bondedHeadset("00:11:22:33:44:24", "ASUS R55ES", uuid = UUID.randomUUID())
        LegacyHosts.serveRfcomm(device, UUID.randomUUID(), R55ESHeadsetStandIn()::serveGaia)
        LegacyHosts.startServiceFromReceiver()
        val screen = Screen(compose)
        screen.goHome(pastNotice = false)
        screen.tapHomeButton("Device Manager")
        val list = Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        screen.tap("OK")
        checkControls(list.get())
        screen.tap("ASUS R55ES")
        val page = Robolectric.buildActivity(DevicesActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        for (tab in listOf(HeadsetR.id.lighting_btn, HeadsetR.id.power_btn, HeadsetR.id.audio_btn)) {
            checkControls(page.get())
            touch(page.get(), page.get().findViewById(tab))
        }
        checkControls(page.get())
        touch(page.get(), page.get().findViewById(HeadsetR.id.settings_btn))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, opened.component?.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, opened).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        checkControls(settings.get())
        listOf(settings, page, list).forEach { it.pause().stop().destroy() }
    }

    private fun shown(v: View): Sequence<View> = sequence {
        if (!v.isShown) return@sequence
        yield(v)
        if (v is ViewGroup && v !is AbstractComposeView) for (i in 0 until v.childCount) yieldAll(shown(v.getChildAt(i)))
    }

    /** The views a touch at (x, y) goes down through, as a ViewGroup hands it on: the topmost child under it that takes it. */
    private fun takers(v: View, x: Int, y: Int): List<View>? {
        if (!v.isShown || !rectOnScreen(v).contains(x, y)) return null
        if (v is ViewGroup && v !is AbstractComposeView) for (child in (0 until v.childCount).map { v.getChildAt(it) }.sortedBy { it.z }.asReversed())
            takers(child, x, y)?.let { return listOf(v) + it }
        return if (v.isClickable || v.isLongClickable) listOf(v) else null
    }

    private fun checkControls(activity: Activity) {
        val root = activity.window.decorView
        for (v in shown(root).filter { it.isClickable || (it is TextView && it.text.isNotBlank()) }.toList()) {
            val name = "${activity.javaClass.simpleName}: ${runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault(v.javaClass.simpleName)} ${(v as? TextView)?.text ?: ""}"
            v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
            shadowOf(Looper.getMainLooper()).idle()
            val at = rectOnScreen(v)
            assertTrue("$name is 0 px: $at", at.width() > 0 && at.height() > 0)
            assertTrue("$name lies off the screen: $at", Rect(0, 0, root.width, root.height).contains(at))
            if (v.isClickable) assertTrue("$name: a touch at its centre goes to ${takers(root, at.centerX(), at.centerY())?.lastOrNull()}",
                takers(root, at.centerX(), at.centerY())?.contains(v) == true)
        }
    }

    /** A finger's tap at the centre of view, on its window. */
    private fun touch(activity: Activity, view: View) {
        val at = rectOnScreen(view)
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.exactCenterX(), at.exactCenterY(), 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
