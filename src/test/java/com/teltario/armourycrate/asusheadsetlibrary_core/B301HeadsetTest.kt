/*
 * Runs the headset library's device provider and device model against simulated earbuds on
 * Robolectric's Bluetooth shadows. It covers listing the bonded headset, EQ gains written and read
 * back over the control tunnel, the link dropping, and a firmware update that either succeeds or
 * is refused. setUp() makes the headset bonded and connected on the HEADSET profile. serve()
 * attaches the earbuds' side of the shadow RFCOMM socket before the device model connects.
 * idleUntil() runs the main looper until a condition holds.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Looper
import android.os.ParcelUuid
import androidx.test.core.app.ApplicationProvider
import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config as HeadsetConfig
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceB301
import com.teltario.armourycrate.asusheadsetlibrary_core.device.provider.DeviceProviderB301
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.BluetoothAudioHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import standin.b301.B301HeadsetStandIn
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import kotlin.concurrent.thread

/** The B301 jobs against the stand-in earbuds, over Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class B301HeadsetTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val headset = B301HeadsetStandIn()
    private lateinit var btDevice: BluetoothDevice

    @Before
    fun setUp() {
        // Robolectric keeps one RFCOMM socket for every device across tests: each test opens a fresh one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        btDevice = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(btDevice).setName(HeadsetConfig.B301.MODEL_NAME)
        shadowOf(btDevice).setUuids(arrayOf(ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")))
        shadowOf(btDevice).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(btDevice))
        val headsetProfile = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        shadowOf(headsetProfile).addConnectedDevice(btDevice)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headsetProfile)
        // Hands the HEADSET proxy to the audio helper's profile listener; idle() then runs any of
        // that work that was posted to the main looper.
        adapter.getProfileProxy(app, BluetoothAudioHelper.mProfileListener(), BluetoothProfile.HEADSET)
        idle()
    }

    @Test
    fun providerListsTheConnectedB301() {
        val found = mutableListOf<DeviceBase>()
        val provider = DeviceProviderB301("B301Activity")
        // Collects every device the provider reports; the assertions expect exactly one.
        provider.registerDeviceUpEvent { _, device -> found.add(device) }
        provider.scan(app)
        assertEquals(listOf(btDevice.address), found.map { it.address })
        assertEquals("B301Activity", found.single().activityName)
    }

    @Test
    fun eqGainsWrittenToTheHeadsetAreReadBack() {
        val device = connectedDevice()
        device.setEQGains(app, floatArrayOf(0.2f, 0.4f, 0.6f, 0.8f, 1.0f, 1.0f, 0.8f, 0.6f, 0.4f, 0.2f))
        device.getEQStatus(app)
        // Each expected value is the gain times 25: 0.2 gives 5, 0.4 gives 10, and 1.0 gives 25.
        val expected = intArrayOf(5, 10, 15, 20, 25, 25, 20, 15, 10, 5)
        // Waits until the device's cached settings, filled from the getEQStatus answer, hold these
        // values. The simulated headset's stored bytes must then match them too.
        assertTrue(idleUntil { device.settings?.eqGains?.contentEquals(expected) == true })
        assertArrayEquals(expected.map { it.toByte() }.toByteArray(), headset.eqGains)
        device.disconnectControlTunnel(app)
        assertTrue(idleUntil { device.controlTunnelStatus.value == ControlTunnelStatus.DISCONNECTED })
    }

    @Test
    fun headsetDroppingTheLinkMarksItDisconnected() {
        lateinit var phoneEnd: OutputStream
        // Keeps the stream the headset writes to, which is the stream the phone reads from.
        val device = connectedDevice { input, output -> phoneEnd = output; headset.serveGaia(input, output) }
        // Closing that stream ends the phone's input, just as it ends when the headset drops the
        // link.
        phoneEnd.close()
        assertTrue(idleUntil { device.controlTunnelStatus.value == ControlTunnelStatus.DISCONNECTED })
    }

    @Test
    fun firmwareUpdateRunsToSuccess() {
        // 2000 bytes that count 0, 1, 2 and so on, wrapping every 256. A dropped or misplaced
        // block therefore changes the content the headset ends up with.
        val image = File.createTempFile("b301", ".fot").apply { writeBytes(ByteArray(2000) { it.toByte() }) }
        // Served before the device model exists, so the socket the update connects on already has
        // the earbuds' side attached.
        serve { input, output -> headset.serveFirmwareUpdate(input, output) }
        val device = b301()
        device.otaStart(image.path, app)
        assertTrue(idleUntil(10000) { device.otaState == OtaState.SUCCESS })
        assertEquals(100, device.otaProgress)
        assertArrayEquals(image.readBytes(), headset.firmware.toByteArray())
    }

    @Test
    fun firmwareBlockRefusedByTheHeadsetFailsTheUpdate() {
        val image = File.createTempFile("b301", ".fot").apply { writeBytes(ByteArray(700)) }
        // The headset refuses a firmware block with code 4, and the device's error code must end
        // in ":4".
        headset.failFirmwareWith = 4
        serve { input, output -> headset.serveFirmwareUpdate(input, output) }
        val device = b301()
        device.otaStart(image.path, app)
        assertTrue(idleUntil(10000) { device.otaState == OtaState.FAIL })
        // The update's thread sets the state before the code.
        assertTrue(idleUntil { device.otaErrCode.endsWith(":4") })
    }

    /**
     * Every device model is built from the shadow device's address and name, with the same
     * activity name that the provider test expects.
     */
    private fun b301() = DeviceB301(
        address = btDevice.address, name = btDevice.name, deviceType = DeviceType.HEADSET,
        packageName = app.packageName, activityName = "B301Activity", device = btDevice
    )

    private fun connectedDevice(
        serveWith: (InputStream, OutputStream) -> Unit = { input, output -> headset.serveGaia(input, output) }
    ): DeviceB301 {
        serve(serveWith)
        val device = b301()
        device.connectControlTunnel(app)
        assertTrue(idleUntil { device.controlTunnelStatus.value == ControlTunnelStatus.CONNECTED })
        return device
    }

    /** The headset end of the RFCOMM socket the phone opens to the earbuds. */
    private fun serve(serve: (InputStream, OutputStream) -> Unit) {
        // The shadow keeps one socket per device, so this is the socket the device model later
        // connects on; the UUID given here selects nothing.
        val socket = btDevice.createRfcommSocketToServiceRecord(UUID.randomUUID())
        // A daemon thread, so a serve still blocked on a read cannot keep the run alive.
        // runCatching drops the exception that a closed link ends with. The phone's writes are
        // read through PatientInput.
        thread(isDaemon = true) { runCatching { serve(PatientInput(shadowOf(socket).outputStreamSink), shadowOf(socket).inputStreamFeeder) } }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the main looper and checks done() about every 10 ms until timeoutMs has passed. It
     * checks done() once more after the deadline, so a condition met at the last moment still
     * counts.
     */
    private fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }
}
