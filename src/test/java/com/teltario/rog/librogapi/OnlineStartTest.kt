/*
 * Runs MainActivity and opens ROG News from home, in two classes. In the first, the server is
 * started once per class in @BeforeClass; the test waits for the server's items, taps one and
 * finds the WebView it loads. In the second, the server is down and Wi-Fi is off, and the Retry
 * view is expected. Both classes call Screen.newProcess in the constructor before the rule
 * launches MainActivity, and both clear the rog.server property after the class.
 */
package com.teltario.rog.librogapi

import android.content.Context
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.roggamingcenter3.MainActivity
import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.standin.StandIn
import com.teltario.rog.standin.StandInServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home's ROG News against the stand-in server, from MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class OnlineStartTest {
    companion object {
        private lateinit var server: StandInServer

        @JvmStatic @BeforeClass
        fun startServer() { server = StandIn.start() }

        @JvmStatic @AfterClass
        fun stopServer() { server.stop(); System.clearProperty("rog.server") }
    }

    init { Screen.newProcess() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val screen = Screen(compose)

    @Test
    fun newsShowsTheServersItemsAndAnItemOpensInTheWebView() {
        screen.goHomeConfirmingAge()
        screen.tapHomeButton("ROG News")
        screen.waitFor("Autumn tournament")
        assertTrue(screen.shows("Rig of the month"))
        screen.tap("Autumn tournament")
        // Walks the view tree depth-first and returns the first WebView found, or null. The search
        // starts from the window's decor view, so it reaches a WebView nested anywhere inside the
        // activity's ViewGroups.
        fun find(v: View): WebView? =
            v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The WebView exists only after the tap has been handled, so the test polls for up to five
        // seconds before reading it.
        compose.waitUntil(5_000) { find(compose.activity.window.decorView) != null }
        // Robolectric's WebView shadow records the last URL passed to loadUrl. It must be the
        // first item's link.
        assertEquals("https://happenings.example/event/1", shadowOf(find(compose.activity.window.decorView)).lastLoadedUrl)
    }
}

/** The news page with the server down and Wi-Fi off: the program's network-error view. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class OnlineDownStartTest {
    companion object {
        @JvmStatic @BeforeClass
        fun serverDown() = StandIn.down()

        @JvmStatic @AfterClass
        fun clear() { System.clearProperty("rog.server") }
    }

    init { Screen.newProcess() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun newsWithWifiOffShowsTheNetworkErrorView() {
        val screen = Screen(compose)
        screen.goHome()
        val wifi = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Wi-Fi goes off after home is reached but before the news page opens, so the news page is
        // the one that finds no network.
        @Suppress("DEPRECATION") wifi.setWifiEnabled(false)
        screen.tapHomeButton("ROG News")
        screen.waitFor("Retry")
    }
}
