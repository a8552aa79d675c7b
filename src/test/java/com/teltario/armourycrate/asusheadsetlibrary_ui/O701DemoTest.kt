/*
 * Runs parts of the O701 headset app under Robolectric: the demo device flow from the device list
 * to the O701 page's dashboard, saving and loading one setting, one GAIA answer reaching a
 * publication subscriber, and one equalizer id round trip. Robolectric builds the activities, and
 * an empty compose rule finds the nodes in their Compose content. waitFor polls the screen for a
 * text and moves the main looper's clock and Compose's clock along with real time, so real-time
 * timers can fire. forgetDemoDevices takes the demo devices down again after each test.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.DataSender
import com.qualcomm.qti.gaiaclient.core.bluetooth.SendListener
import com.qualcomm.qti.gaiaclient.core.gaia.core.FormatBase
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacketV2
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.GetInfoSubscriber
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceO701
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceSettingsO701
import com.teltario.armourycrate.asusheadsetlibrary_ui.manager.DeviceManager
import com.teltario.armourycrate.asusheadsetlibrary_ui.provider.DeviceProviderDemo
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701.O701Activity
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DeviceListViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The demo provider's O701 earbuds, opened from the device list: the O701 page connects (the demo
 * device connects after 2 s), shows the hotkey guide on a first visit and, back from it, the
 * dashboard. Nothing in the program registers the demo provider with the device list, so the test
 * hands its device-up events to DeviceManager and runs the device list menu's scan.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class O701DemoTest {
    /**
     * An empty rule owns no activity; it only finds nodes in whatever Compose content the
     * Robolectric activities show.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun demoO701OpensItsDashboard() {
        // Both Bluetooth permissions are granted so the list's scan and the page's connection can
        // run.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val list = Robolectric.buildActivity(DeviceListActivity::class.java).setup()
        DeviceProviderDemo.getInstance().registerDeviceUpEvent(DeviceManager.instance::deviceUpHandler)
        // A fresh view model for the list activity runs the menu's scan.
        DeviceListViewModel(list.get()).onMenuIconClicked(list.get())
        // Clicking the demo device starts the O701 page through an intent, which is taken here
        // from the queue of started activities.
        waitFor("Device O701Demo").performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The intent must target O701Activity; it is then used to build that page.
        assertEquals(O701Activity::class.java.name, intent.component?.className)
        list.pause().stop().destroy()
        val page = Robolectric.buildActivity(O701Activity::class.java, intent).setup()
        // waitFor keeps the clocks moving until this text shows, across the demo device's 2 s
        // connect.
        waitFor(app.getString(R.string.left_and_right_earbud))
        // Going back from the guide leads to the dashboard, which is checked by two of its texts.
        page.get().onBackPressedDispatcher.onBackPressed()
        waitFor(app.getString(R.string.audio))
        waitFor(app.getString(R.string.power))
        page.pause().stop().destroy()
    }

    @Test
    fun autoVolumeControlIsKeptAcrossSaveAndLoad() {
        // A second object with the same address and device type must load what the first one
        // saved.
        val saved = DeviceSettingsO701("00:11:22:33:44:66", DeviceType.HEADSET)
        saved.isAutoVolumeControl = true
        // saveFeatures and loadFeatures both go through the app context.
        saved.saveFeatures(app)
        val loaded = DeviceSettingsO701("00:11:22:33:44:66", DeviceType.HEADSET)
        loaded.loadFeatures(app)
        assertEquals(true, loaded.isAutoVolumeControl)
    }

    @Test
    fun theEarbudsAutoVolumeControlAnswerReachesTheSubscribers() {
        // Prepared before anything else, because publicationManager is taken from it and asserted
        // non-null.
        GaiaClientService.prepare(app)
        // This DataSender reports itself connected, sends nothing and returns 0 for each send, so
        // the plugin runs without a link.
        val plugin = GetPlugin(GaiaSender(FormatBase(), object : DataSender {
            override fun isConnected() = true
            override fun sendData(key: Int, bytes: ByteArray, isFlushed: Boolean, listener: SendListener?) = 0L
        }))
        var answer: ByteArray? = null
        val subscriber = object : GetInfoSubscriber() {
            override fun onGetAutoVolumeControlResponse(payload: ByteArray) { answer = payload }
        }
        // The plugin is started and the subscriber added before the packet arrives.
        plugin.start()
        GaiaClientService.publicationManager!!.subscribe(subscriber)
        // A GET_INFO_V2 packet for the auto volume control command with the one-byte payload 1,
        // handed in as if it had been received.
        plugin.onPacketReceived(AsusPacketV2(QTILFeature.GET_INFO_V2.value, GetPlugin.COMMANDS.GET_AUTO_VOL_CONTROL_ON_OFF, byteArrayOf(1)), null)
        // Idling the main looper lets any delivery posted there reach the subscriber before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        // Unsubscribing and stopping keep this subscriber and plugin out of later tests.
        GaiaClientService.publicationManager!!.unsubscribe(subscriber)
        plugin.stop()
        // The payload must reach the subscriber unchanged: the single byte 1.
        assertEquals(listOf<Byte>(1), answer?.toList())
    }

    @Test
    fun customEqUnderRacingReadsBackAsCustom() {
        // RACING with a custom equalizer becomes one data value, and reading that value back must
        // give CUSTOMIZE again.
        val sent = DeviceO701.convertEqProfileGuiId2Data(AudioProfile.RACING, EqualizerProfile.CUSTOMIZE)
        assertEquals(EqualizerProfile.CUSTOMIZE, DeviceO701.convertEqProfileData2GuiId(sent.toByte()))
    }

    /** The device list is kept for the process: the demo devices leave it again for the other tests. */
    @After
    fun forgetDemoDevices() {
        DeviceProviderDemo.getInstance().unregisterDeviceUpEvent()
        // toList copies the devices first, so taking them down does not iterate a collection it
        // may change.
        DeviceProviderDemo.getInstance().getAllDevices().toList().forEach { DeviceManager.instance.deviceDownHandler(it.address, it) }
    }

    /**
     * Returns the node for text once at least one node shows it, waiting up to 60 s of real time.
     */
    private fun waitFor(text: String) = compose.onNodeWithText(text).also {
        val end = System.currentTimeMillis() + 60000
        var last = System.currentTimeMillis()
        // fetchSemanticsNodes returns an empty list on no match instead of failing, so it serves
        // as the poll.
        while (compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
            // On timeout, the error carries the whole screen's node tree to show what was there
            // instead.
            if (System.currentTimeMillis() > end) throw AssertionError("no \"$text\"; the screen:\n" + compose.onAllNodes(isRoot()).printToString(100))
            Thread.sleep(10)
            // The demo earbuds and the loading bar run on real-time timers: the page's clocks (the
            // main looper's and Compose's) keep pace with them.
            val now = System.currentTimeMillis()
            // Each round moves both clocks by the real time since the last round; for example, if
            // 12 ms passed, the main looper and the Compose clock each advance 12 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            compose.mainClock.advanceTimeBy(now - last)
            last = now
        }
    }
}
