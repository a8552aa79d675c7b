/*
 * Robolectric tests of which bonded headsets PeripheralContent lists by model, and of
 * DeviceProviderLegacy without Bluetooth permission. Each test starts from
 * LegacyHosts.bondedHeadset, whose device replaces any bonded earlier.
 */
package com.teltario.armourycrate.headsetlib

import android.app.Application
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.ui.peripheral.DeviceProviderLegacy
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.GTB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PeripheralContentTest {
    private val app get() = LegacyHosts.app

    @Test
    fun theR55ModelsAreToldApartByTheirServiceUuid() {
        LegacyHosts.bondedHeadset("00:11:22:33:44:31", "ROG CETRA TRUE WIRELESS", uuid = GTB.WhiteR55.uuid)
        PeripheralContent.listDevices(app)
        assertEquals(DeviceModel.R55_WHITE, PeripheralContent.ITEM_MAP["00:11:22:33:44:31"]?.model)

        // This call leaves only the second device bonded, and its random UUID matches no R55
        // model, so it gets no entry.
        LegacyHosts.bondedHeadset("00:11:22:33:44:32", "ROG CETRA TRUE WIRELESS", uuid = UUID.randomUUID())
        PeripheralContent.listDevices(app)
        assertNull(PeripheralContent.ITEM_MAP["00:11:22:33:44:32"])
    }

    @Test
    fun anRgoNeedsAHeadsetDeviceClass() {
        // The same name with a device class other than bondedHeadset's default is left out.
        LegacyHosts.bondedHeadset("00:11:22:33:44:33", "ROG Strix Go", deviceClass = 0x0100)
        PeripheralContent.listDevices(app)
        assertNull(PeripheralContent.ITEM_MAP["00:11:22:33:44:33"])
    }

    @Test
    fun withoutBluetoothPermissionTheProviderReportsNothing() {
        LegacyHosts.bondedHeadset("00:11:22:33:44:34", "ROG Strix Go")
        // The denial must come after bondedHeadset, which grants BLUETOOTH_CONNECT.
        shadowOf(app).denyPermissions(android.Manifest.permission.BLUETOOTH_CONNECT)
        val provider = DeviceProviderLegacy()
        provider.scan(app)
        assertTrue(provider.getAllDevices().isEmpty())
    }
}
