/*
 * Robolectric tests of the legacy headset start path. The boot receiver and a third-party intent
 * each start AsusHeadsetService, and DeviceProviderLegacy reports a headset down once it leaves
 * the headset profile. Devices and the service start come from LegacyHosts, and the listed items
 * live in PeripheralContent's static collections.
 */
package com.teltario.armourycrate.headsetlib

import android.app.Application
import android.content.Intent
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.headsetlib.broadcastreceiver.BootCompletedReceiver
import com.teltario.armourycrate.headsetlib.broadcastreceiver.RDCReceiver
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.ui.peripheral.DeviceProviderLegacy
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeadsetServiceTest {
    private val app get() = LegacyHosts.app

    @Test
    fun bootStartsTheServiceWhichListsTheConnectedHeadset() {
        LegacyHosts.bondedHeadset("00:11:22:33:44:11", "ROG Strix Go")
        BootCompletedReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Peek leaves the boot's start queued, so startServiceFromReceiver's nextStartedService,
        // which takes the earliest, builds the service from it.
        assertEquals(AsusHeadsetService::class.java.name, shadowOf(app).peekNextStartedService().component?.className)

        val service = LegacyHosts.startServiceFromReceiver()
        assertSame(service, AsusHeadsetService.getActiveService())
        assertEquals(12, PeripheralContent.ITEM_MAP["00:11:22:33:44:11"]?.connectState)
    }

    @Test
    fun aThirdPartyDeviceNeedsItsPageToBeListed() {
        val partial = Intent("com.teltario.armourycrate.devicelist").putExtra("address", "rdc-1").putExtra("name", "RDC").putExtra("status", 1)
        // Without the package and activity extras the receiver starts nothing. The same intent
        // with both extras starts the service and lists the device among the third-party items.
        RDCReceiver().onReceive(app, partial)
        assertNull(shadowOf(app).nextStartedService)

        RDCReceiver().onReceive(app, Intent(partial).putExtra("package", "com.example.rdc").putExtra("activity", "com.example.rdc.Main"))
        assertEquals(AsusHeadsetService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue(PeripheralContent.ITEMS_3Party.any { it.address == "rdc-1" && it.connectState == 12 })
    }

    @Test
    fun aHeadsetThatGoesAwayIsReportedDown() {
        val device = LegacyHosts.bondedHeadset("00:11:22:33:44:12", "ROG Strix Go")
        LegacyHosts.startServiceFromReceiver()
        val provider = DeviceProviderLegacy()
        val down = mutableListOf<String>()
        // Only disconnected devices are recorded, so the list shows that the down event came with
        // that status.
        provider.registerDeviceDownEvent { address, it -> if (it.audioTunnelStatus.value == AudioTunnelStatus.DISCONNECTED) down.add(address) }
        provider.scan(app)
        assertEquals(1, provider.getAllDevices().size)

        // The second scan must notice that the device left the profile's connected set, even
        // though it is still bonded.
        shadowOf(LegacyHosts.headsetProfile).removeDevice(device)
        provider.scan(app)
        assertEquals(listOf("00:11:22:33:44:12"), down)
        assertTrue(provider.getAllDevices().isEmpty())
    }
}
