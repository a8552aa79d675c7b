package com.teltario.rog.librogaccore

import android.Manifest
import android.app.Application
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
import com.teltario.rog.librogaccore.connection.ConnectionType
import com.teltario.rog.librogaccore.connection.cmds.PackageHandlerThread
import com.teltario.rog.librogaccore.connection.cmds.ROGPackage
import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.connection.data.ac.CpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.GpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.MonitorData
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.service.DataCenter
import com.teltario.rog.librogaccore.service.LoginService
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import com.teltario.rog.roggamingcenter3.MainActivity
import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.standin.StandIn
import com.teltario.rog.standin.StandInServer
import com.teltario.rog.roggamingcenter3.Browser
import com.teltario.rog.standin.camera.CameraStandIn
import com.teltario.rog.standin.pc.PcStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.DatagramSocket
import java.net.InetAddress
import java.time.Duration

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
    private var server: StandInServer? = null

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
        server?.stop()
        ConnectionService.disconnect()
        LoginService.logout()
        // The screen goes, so the listeners it left with the service act no more.
        (main ?: screen).pause().stop().destroy()
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    /** From the program's start: home's Remote Control button, the PC's QR code, pairing, the operating mode. */
    @Test
    fun fromHomeAQrCodePairsAndOperates() {
        scan(pc.qrCode(), ::fromHome)
        waitFor("Connected to Stand-in PC")
        waitFor("Performance")
    }

    /** Back on a remote-control screen leaves remote control for home. */
    @Test
    fun backOnARemoteControlScreenGoesHome() {
        scan(pc.qrCode(), ::fromHome)
        waitFor("Performance")
        compose.runOnIdle { main!!.get().onBackPressedDispatcher.onBackPressed() }
        waitFor("ROG Gaming Center")
    }

    @Test
    fun qrCodeOfNoReachablePcShowsQrCodeError() {
        val gone = PcStandIn(0).apply { close() }
        scan(gone.qrCode())
        waitFor("could not connect to a PC")
    }

    /** One of the program's codes that names no link (no LAN, no Bluetooth): the QR code error view, not "Connecting..." for good. */
    @Test
    fun qrCodeNamingNoLinkShowsQrCodeError() {
        scan("<ASUS_ROG_GAMING_CENTER><AC R=\"1\" V=\"6.5.0\"/></ASUS_ROG_GAMING_CENTER>")
        waitFor("could not connect to a PC")
    }

    /** A PC monitor snapshot malformed in its GPU part is read as far as it goes (the link's reading thread parses it so). */
    @Test
    fun malformedPcSnapshotIsReadWithoutThrowing() {
        val snapshot = "<ASUS_ROG_GAMING_CENTER><CpuInfo><Usage Value=\"12\" ValueMax=\"100\"/></CpuInfo>" +
            "<GpuInfo GPUState=\"1\"><Usage Value=\"3\" ValueMax=\"100\"</GpuInfo><StorageInfo></StorageInfo></ASUS_ROG_GAMING_CENTER>"
        assertEquals(12f, MonitorData().apply { update(snapshot) }.cpuInfo.getList()[CpuInfo.Type.Usage]?.value)
    }

    /** A PC monitor snapshot with a GPU part and no CPU part: its GPU part is read. */
    @Test
    fun pcSnapshotWithoutCpuPartIsReadWithoutThrowing() {
        val snapshot = "<ASUS_ROG_GAMING_CENTER><GpuInfo GPUState=\"1\"><Usage Value=\"3\" ValueMax=\"100\"/></GpuInfo></ASUS_ROG_GAMING_CENTER>"
        assertEquals(3, MonitorData().apply { update(snapshot) }.gpuInfo.list[GpuInfo.Type.Usage]?.value)
    }

    /** A PC app setting cut short is read as far as it goes (the link's reading thread parses it so). */
    @Test
    fun truncatedPcAppConfigIsReadWithoutThrowing() {
        val config = "<ASUS_ROG_GAMING_CENTER><GameFirst CurrentMode=\"1\"><AppProfile ID=\"0\" Na"
        assertEquals("1", AppConfig(config, AppConfig.Type.GameFirst).obj?.selectedId)
    }

    /** The PC's Sonic Radar setting (command 8) is kept as Sonic Radar. */
    @Test
    fun pcSonicRadarSettingIsKeptAsSonicRadar() {
        val link = PackageHandlerThread(ConnectionType.LAN, ByteArrayInputStream(ByteArray(0)), ByteArrayOutputStream())
        link.onPackageReceived(ROGPackage().apply {
            command = ROGPackage.ROGCommand_SonicRadar
            dataType = ROGPackage.ROGDataType_XMLWithData
            sendData = "<ASUS_ROG_GAMING_CENTER><SonicRadar CurrentMode=\"1\"></SonicRadar></ASUS_ROG_GAMING_CENTER>".toByteArray()
        })
        link.close()
        assertEquals("1", DataCenter.appConfigs[AppConfig.Type.SonicRadar]?.selectedId)
    }

    @Test
    fun pcGoneMidSessionShowsErrorView() {
        scan(pc.qrCode())
        waitFor("Performance")
        pc.close()
        waitFor("connection to the PC was lost")
    }

    /** From the start: home's Remote Control, Connect by ROG ID, the account's web sign-in, the PC found by LAN discovery. */
    @Test
    fun fromHomeRogIdSignInFindsThePcOnTheLan() {
        val port = rogIdSignInFromHome()
        // The PC announces the signed-in account's id (alice's, in stubs/standin/standin.json).
        pc.announce("1001", InetAddress.getLoopbackAddress(), port, 30)
        waitFor("Connected to Stand-in PC")
    }

    /** The same sign-in; the PC advertises its GATT service, whose device information names the account: BLEDevice links over GATT. */
    @Test
    fun fromHomeRogIdSignInFindsThePcOverBluetoothLe() {
        pc.signIn("1001")
        PcBluetooth.advertising(pc)
        rogIdSignInFromHome()
        waitFor("Connected to Stand-in PC")
    }

    /** From the start, a Bluetooth QR code: ConnectionService picks BTDevice, which links over RFCOMM. */
    @Test
    fun fromHomeABluetoothQrCodePairsOverRfcomm() {
        scan(PcBluetooth.bonded(pc), ::fromHome)
        waitFor("Connected to Stand-in PC")
    }

    /** From the start, a Bluetooth QR code of a PC that advertises its GATT service: BLEDevice links over GATT. */
    @Test
    fun fromHomeABluetoothQrCodePairsOverGatt() {
        scan(PcBluetooth.advertising(pc), ::fromHome)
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

    /** The program's base activity showing the remote-control screen, as the side bar's entry opens it. */
    private fun openRemoteControl() {
        activity.runOnUiThread {
            activity.setContent { ArmouryCrateAndroidTheme { ControllerView(rememberDrawerState(DrawerValue.Closed)) } }
        }
        waitFor("Connect by QR code")
    }

    /** The program from its start (MainActivity): the privacy policy, home's Remote Control button. */
    private fun fromHome() {
        StandIn.down()
        Screen.newProcess()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        Screen(compose).run { goHome(pastNotice = false); tapHomeButton("Remote Control") }
        waitFor("Connect by QR code")
    }

    /**
     * From the start as a new user (Bluetooth not granted: home's notice shows; the stand-in server's
     * country asks for an age) to Connect by ROG ID and the web sign-in of alice (id 1001). LAN discovery
     * listens on this machine (the multicast setting): returns its port.
     */
    private fun rogIdSignInFromHome(): Int {
        val port = DatagramSocket(0).use { it.localPort }
        System.setProperty("rog.multicast.address", "127.0.0.1")
        System.setProperty("rog.multicast.port", port.toString())
        server = StandIn.start()
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).denyPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
        )
        Screen.newProcess()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        Screen(compose).run { goHomeConfirmingAge(); tapHomeButton("Remote Control") }
        waitFor("Connect by ROG ID")
        compose.onNodeWithText("Connect by ROG ID", useUnmergedTree = true).performClick()
        waitFor("Global service")
        Browser.shown(main!!.get())!!.let { web -> Browser.submit(web, Browser.open(web)!!, "alice@example.com", "alice-pass") }
        return port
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
