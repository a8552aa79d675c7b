package com.teltario.rog.librogaccore

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.activity.compose.setContent
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import com.teltario.rog.librogaccore.ui.ControllerView
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.teltario.rog.librogaccore.connection.cmds.BLEService
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.service.LoginService
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import com.teltario.rog.roggamingcenter3.MainActivity
import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.standin.StandIn
import com.teltario.rog.standin.camera.CameraStandIn
import com.teltario.rog.standin.pc.PcStandIn
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class RemoteControlTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val screen by lazy { Robolectric.buildActivity(ROGComposeActivity::class.java).setup() }
    private var main: ActivityController<MainActivity>? = null
    private val activity get() = screen.get()

    private val pc = PcStandIn(0)

    @Before
    fun grant() {
        // The test rule runs the screens' coroutines unconfined, so a navigation the link's callback
        // starts runs on the link's thread (on a phone it is dispatched to the main thread).
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() { override fun isMainThread() = true })
        // On a phone ML Kit's content provider does this; Robolectric starts no providers.
        MlKitContext.initializeIfNeeded(ApplicationProvider.getApplicationContext())
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
        )
    }

    @After
    fun closeLink() {
        pc.close()
        ConnectionService.disconnect()
        LoginService.logout()
        // The screen goes, so the listeners it left with the service act no more.
        (main ?: screen).pause().stop().destroy()
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    /** From the program's start: home's Remote Control button, the PC's QR code, pairing, the operating mode. */
    @Test
    fun fromHomeAQrCodePairsAndOperates() {
        StandIn.down()
        Screen.newProcess()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        scan(pc.qrCode()) {
            Screen(compose).run { goHome(pastNotice = false); tapHomeButton("Remote Control") }
            waitFor("Connect by QR code")
        }
        waitFor("Connected to Stand-in PC")
        waitFor("Performance")
    }

    @Test
    fun qrCodeOfNoReachablePcShowsQrCodeError() {
        val gone = PcStandIn(0).apply { close() }
        scan(gone.qrCode())
        waitFor("could not connect to a PC")
    }

    @Test
    fun pcGoneMidSessionShowsErrorView() {
        scan(pc.qrCode())
        waitFor("Performance")
        pc.close()
        waitFor("connection to the PC was lost")
    }

    @Test
    fun rogIdLoginFindsThePcOnTheLan() {
        val port = DatagramSocket(0).use { it.localPort }
        System.setProperty("rog.multicast.address", "127.0.0.1")
        System.setProperty("rog.multicast.port", port.toString())
        // Signed in with a ROG ID (the account part's job; setting the account data marks it): the PC
        // announces that account's id.
        LoginService.cus_id = "1001"
        LoginService.asusReturnData = null
        openRemoteControl()
        compose.onNodeWithText("Connect by ROG ID", useUnmergedTree = true).performClick()
        pc.announce("1001", InetAddress.getLoopbackAddress(), port, 30)
        waitFor("Connected to Stand-in PC")
    }

    @Test
    fun qrCodeOfABluetoothPcPairsOverBluetooth() {
        val adapter = bluetooth()
        val device = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Robolectric hands every RFCOMM socket of a device out as one: the PC answers on its far end.
        val link = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()))
        pc.serveLink(link.outputStreamSink, link.inputStreamFeeder)
        scan(bluetoothQrCode(device))
        waitFor("Connected to Stand-in PC")
    }

    @Test
    fun qrCodeOfABluetoothLePcPairsOverGatt() {
        val adapter = bluetooth()
        val device = adapter.getRemoteDevice("00:11:22:33:44:77")
        // The PC advertises its GATT service; once the phone connects, the service is there to discover.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(pc.gattService())
            shadowOf(gatt).setGattCallback(Radio(shadowOf(gatt).gattCallback))
        }
        val uuid = BLEService.AC_INFO.uuid.let { ByteBuffer.allocate(16).putLong(it.mostSignificantBits).putLong(it.leastSignificantBits).array() }
        val advertising = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java)
            .invoke(null, byteArrayOf(17, 0x07) + uuid.reversedArray()) as ScanRecord
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, advertising, -50, 0))
        scan(bluetoothQrCode(device))
        compose.waitUntil(30_000) { compose.waitForIdle(); shadowOf(device).bluetoothGatts.isNotEmpty() }
        shadowOf(shadowOf(device).bluetoothGatts.single()).notifyConnection(device.address)
        waitFor("Connected to Stand-in PC")
    }

    @Test
    fun systemConfigToggleReachesThePc() {
        scan(pc.qrCode())
        waitFor("Performance")
        compose.onNodeWithText("System configuration", useUnmergedTree = true).performClick()
        waitFor("Touchpad")
        compose.onAllNodes(isToggleable()).onLast().performClick()
        compose.waitUntil(10_000) { pc.setting(3) == 1 }
    }

    private fun bluetooth() = ApplicationProvider.getApplicationContext<Application>()
        .getSystemService(BluetoothManager::class.java).adapter.also { shadowOf(it).setEnabled(true) }

    private fun bluetoothQrCode(pcDevice: BluetoothDevice) =
        "<ASUS_ROG_GAMING_CENTER><BT DeviceName=\"Stand-in PC\" MAC=\"${pcDevice.address}\"/><AC R=\"1\" V=\"6.5.0\"/></ASUS_ROG_GAMING_CENTER>"

    /**
     * GATT callbacks come from the phone's Bluetooth stack on its own thread once the call has
     * returned, and none but the link's state once the link is down; Robolectric's GATT shadow calls
     * back inside the call, connected or not.
     */
    private class Radio(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        private val stack = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
        private fun later(gatt: BluetoothGatt?, callback: () -> Unit) {
            stack.schedule(Runnable { if (gatt == null || shadowOf(gatt).isConnected) callback() }, 20, TimeUnit.MILLISECONDS)
        }
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = later(null) { app.onConnectionStateChange(gatt, status, newState) }
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = later(gatt) { app.onServicesDiscovered(gatt, status) }
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            later(gatt) { app.onCharacteristicRead(gatt, characteristic, value, status) }
        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) =
            later(gatt) { app.onCharacteristicWrite(gatt, characteristic, status) }
    }

    /** The program's base activity showing the remote-control screen, as the side bar's entry opens it. */
    private fun openRemoteControl() {
        activity.runOnUiThread {
            activity.setContent { ArmouryCrateAndroidTheme { ControllerView(rememberDrawerState(DrawerValue.Closed)) } }
        }
        waitFor("Connect by QR code")
    }

    private fun scan(text: String, open: () -> Unit = ::openRemoteControl) {
        open()
        compose.onNodeWithText("Connect by QR code", useUnmergedTree = true).performClick()
        waitFor("Connect")
        // The confirmation box sits left of its sentence.
        compose.onNodeWithText("The phone and the PC", substring = true, useUnmergedTree = true).performTouchInput { click(Offset(-30f, centerY)) }
        compose.onNodeWithText("Connect", useUnmergedTree = true).performClick()
        waitFor("QR code scanner")
        compose.runOnIdle { CameraStandIn.show(qrPicture(text)) }
    }

    /**
     * Time passes while the test waits: the link polls the PC on its own loopers (every 500 ms of
     * the clock, which Robolectric otherwise holds still).
     */
    private fun waitFor(text: String) {
        compose.waitUntil(30_000) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun qrPicture(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val picture = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            picture.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
        return picture
    }
}
