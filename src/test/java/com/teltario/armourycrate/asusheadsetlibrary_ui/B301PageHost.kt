/*
 * Provides a base test class and top-level helpers for the headset's pages under Robolectric and
 * Compose. They bond the earbuds, attach the earbuds' side of every RFCOMM link, answer the
 * download manager, and open the page through MainActivity or the device list. Activities are
 * built with Robolectric controllers, so the compose rule is created empty, and the page's
 * controller is kept so that leave() can take it down after each test. waitUntil() is the one loop
 * that moves both the main looper and the Compose clock, and waitFor() and the open helpers build
 * on it.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.teltario.armourycrate.asusheadsetlibrary_core.PatientInput
import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config as HeadsetConfig
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.B301Activity
import com.teltario.rog.roggamingcenter3.MainActivity
import com.teltario.rog.roggamingcenter3.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import standin.b301.B301HeadsetStandIn
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.SequenceInputStream
import java.net.URL
import java.time.Duration
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Test set-up of the B301 pages: the bonded, connected earbuds (the stand-in), the page opened
 * from the start or the device list as a user opens it, and the phone's downloads. The device list
 * keeps its devices for the process, so each test class runs one test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
abstract class B301PageHost {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected val headset = B301HeadsetStandIn()
    protected lateinit var btDevice: BluetoothDevice
    /**
     * Set only by openFromDeviceList. It stays null when a test never opens the page, and leave()
     * then does nothing; back() needs it to be set.
     */
    private var page: ActivityController<B301Activity>? = null

    @Before
    fun bondedB301() {
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.RECORD_AUDIO
        )
        btDevice = bondB301()
    }

    /** Leaving the page closes the link to the earbuds, as the app does. */
    @After
    fun leave() {
        page?.pause()?.stop()?.destroy()
    }

    /** From the start (MainActivity): home's Device Manager, then the earbuds in the device list. */
    protected fun openFromStart() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        Screen(compose).goHome(pastNotice = false)
        Screen(compose).tapHomeButton("Device Manager")
        // The tap only records the device list's intent without starting it; the intent is passed
        // on so the list opens exactly as the app asked.
        val list = shadowOf(app).nextStartedActivity
        // MainActivity is paused and stopped before the list is built, as it would be when the
        // user leaves it.
        main.pause().stop()
        openFromDeviceList(list)
    }

    protected fun openFromDeviceList(listIntent: Intent? = null) {
        val list = Robolectric.buildActivity(DeviceListActivity::class.java, listIntent).setup()
        waitFor(HeadsetConfig.B301.MODEL_NAME).performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The page intent must carry the bonded device's address.
        assertEquals("00:11:22:33:44:55", intent.getStringExtra("device_address"))
        list.pause().stop().destroy()
        page = Robolectric.buildActivity(B301Activity::class.java, intent).setup()
        // Once connected, a first visit opens the hotkey guide.
        waitFor(app.getString(R.string.hotkey_guide_skip)).performClick()
        waitFor("Audio")
    }

    /**
     * Throws if no page has been opened.
     */
    protected fun back() = page!!.get().onBackPressedDispatcher.onBackPressed()

    protected fun serve(serve: (InputStream, OutputStream) -> Unit) = serveB301(btDevice, serve)

    /**
     * Lets time pass on the main thread (the pages poll and post delayed work) until [done]. The
     * pages' coroutines wait on the Compose clock, their timers on the real one (one clock on a
     * phone): the Compose clock moves on at least as far as real time passes.
     */
    protected fun waitUntil(timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        var last = System.currentTimeMillis()
        while (!done()) {
            // On timeout the error carries a dump of the whole semantics tree, which shows what
            // the screen showed instead.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out; the screen:\n" + compose.onAllNodes(isRoot()).printToString(100))
            // In each round the main looper moves 100 ms of its own time, while the Compose clock
            // moves by the real time that passed. For example, a round that takes 12 ms advances
            // the Compose clock by 12 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            compose.mainClock.advanceTimeBy(now - last)
            last = now
        }
    }

    protected fun waitFor(text: String, timeoutMs: Long = 30000) = compose.onNodeWithText(text).also {
        // Returns the interaction only after at least one node shows the text. Using it still
        // needs exactly one match, because onNodeWithText checks for a single node when it is
        // used.
        waitUntil(timeoutMs) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    }
}

/** The B301 earbuds, bonded and connected as a headset in Robolectric's Bluetooth shadows. */
fun bondB301(): BluetoothDevice {
    // Robolectric keeps one RFCOMM socket for every device: each test opens a fresh one.
    ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
    // Does the same as the core test's setUp, but on the default adapter and without asking for
    // the profile proxy.
    val adapter = BluetoothAdapter.getDefaultAdapter()
    val btDevice = adapter.getRemoteDevice("00:11:22:33:44:55")
    shadowOf(btDevice).setName(HeadsetConfig.B301.MODEL_NAME)
    shadowOf(btDevice).setUuids(arrayOf(ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")))
    shadowOf(btDevice).setBondState(BluetoothDevice.BOND_BONDED)
    shadowOf(adapter).setBondedDevices(setOf(btDevice))
    val headsetProfile = Shadow.newInstanceOf(BluetoothHeadset::class.java)
    shadowOf(headsetProfile).addConnectedDevice(btDevice)
    shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headsetProfile)
    return btDevice
}

/** The earbuds' end of the RFCOMM socket the app opens to [btDevice]. */
fun serveB301(btDevice: BluetoothDevice, serve: (InputStream, OutputStream) -> Unit) {
    val socket = btDevice.createRfcommSocketToServiceRecord(UUID.randomUUID())
    // Runs on a daemon thread and swallows the closed-link exception. The phone's writes are read
    // through PatientInput so that a finished writer thread does not end the read.
    thread(isDaemon = true) { runCatching { serve(PatientInput(shadowOf(socket).outputStreamSink), shadowOf(socket).inputStreamFeeder) } }
}

/**
 * The earbuds' end of each RFCOMM link the app opens to [btDevice]: the page's GAIA link (its
 * frames start with 0xFF) or a firmware update's serial-port link. Once the app uses a link, its
 * next connect gets a fresh socket. [drop]: the earbuds drop the first link that many ms after
 * the app first writes to it, and answer no other.
 */
fun serveB301Links(btDevice: BluetoothDevice, headset: B301HeadsetStandIn, drop: Long? = null): Unit = serveB301(btDevice) { input, output ->
    val first = input.read()
    // The app closed this link without writing to it, so nothing is served on it.
    if (first < 0) return@serveB301
    // With drop set, the link's output is closed after drop ms and no further link is served.
    if (drop != null) thread(isDaemon = true) { Thread.sleep(drop); output.close() } else {
        // Otherwise the shared socket is reset and the next link is served straight away. The
        // app's next connect then finds a fresh socket that already has an answering side, so each
        // link starts the listener for the next one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        serveB301Links(btDevice, headset)
    }
    // Puts the byte already read back in front of the rest of the input.
    val frames = SequenceInputStream(byteArrayOf(first.toByte()).inputStream(), input)
    // The first byte chooses the protocol: 0xFF starts the control link, and any other byte starts
    // the firmware-update link.
    if (first == 0xFF) headset.serveGaia(frames, output) else headset.serveFirmwareUpdate(frames, output)
}

/** The phone's download manager: fetches each download the app asks for from its address, then tells the app. */
fun fetchDownloads() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
    val main = Handler(Looper.getMainLooper())
    thread(isDaemon = true) {
        var next = 0L
        // Loops while the application context is still this test's application; once a later test
        // replaces it, or it can no longer be read, the thread ends.
        while (runCatching { ApplicationProvider.getApplicationContext<Application>() === app }.getOrDefault(false)) {
            // Handles request ids in order, 0, 1, 2 and so on, up to the shadow's request count,
            // each one once.
            while (next < manager.requestCount) {
                val id = next++
                val request = shadowOf(manager.getRequest(id))
                // Marked successful only if both the URL fetch and the file write succeed; any
                // exception marks the request failed.
                request.status = runCatching {
                    File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
                }.fold({ DownloadManager.STATUS_SUCCESSFUL }, { DownloadManager.STATUS_FAILED })
                // The completion broadcast is posted to the main looper, so the app's receiver
                // runs when the tests idle that looper.
                main.post { app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)) }
            }
            Thread.sleep(10)
        }
    }
}
