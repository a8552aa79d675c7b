package com.teltario.armourycrate.headsetlib

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.app.DownloadManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import androidx.test.core.app.ApplicationProvider
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.broadcastreceiver.BluetoothReceiver
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread

/** Test set-up: a bonded, connected headset, and the start path receiver -> headset service. */
object LegacyHosts {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    lateinit var headsetProfile: BluetoothHeadset

    fun bondedHeadset(address: String, name: String, deviceClass: Int = 1032, uuid: UUID? = null): BluetoothDevice {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // Robolectric hands every RFCOMM connect one shared socket; each test gets a fresh one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(device).setBluetoothClass(
            BluetoothClass::class.java.getDeclaredConstructor(Int::class.java).apply { isAccessible = true }.newInstance(deviceClass)
        )
        uuid?.let { shadowOf(device).setUuids(arrayOf(ParcelUuid(it))) }
        shadowOf(adapter).setBondedDevices(setOf(device))
        headsetProfile = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        shadowOf(headsetProfile).addConnectedDevice(device)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headsetProfile)
        return device
    }

    /** A Bluetooth event reaches the receiver, which starts the headset service; runs it. */
    fun startServiceFromReceiver(): AsusHeadsetService {
        BluetoothReceiver().onReceive(app, Intent(BluetoothDevice.ACTION_ACL_CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedService
        return Robolectric.buildService(AsusHeadsetService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** The device end of the RFCOMM socket the app opens to [device]. */
    fun serveRfcomm(device: BluetoothDevice, uuid: UUID, serve: (InputStream, OutputStream) -> Unit) {
        val socket = device.createRfcommSocketToServiceRecord(uuid)
        thread(isDaemon = true) { runCatching { serve(shadowOf(socket).outputStreamSink, shadowOf(socket).inputStreamFeeder) } }
    }

    fun idleUntil(timeoutMs: Long = 3000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /** The firmware server's files: the version list naming a newer R55ES package, and the package ([fetched] runs first). */
    fun r55esFirmware(fetched: () -> Unit = {}): Map<String, () -> ByteArray> = mapOf(
        "FW_version.zip" to { zip("FW_version.json", ("[{\"model\":\"${DeviceModel.R55ES.modelName}\",\"version\":\"1.0.82.86\"," +
            "\"path\":\"https://dl.vendor.example/pub/Accessory/Headset/R55ES_FW.zip\"}]").toByteArray()) },
        "R55ES_FW.zip" to { fetched(); zip("R55ES.bin", R55ESEarbudsLink.packageWithVersion("1.0.2").readBytes()) })

    private fun zip(name: String, content: ByteArray) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry(name)); it.write(content) }
    }.toByteArray()

    /** Finishes the app's downloads from [files] (by the name the address ends with), as the system's download manager does. */
    fun serveDownloads(files: Map<String, () -> ByteArray>) {
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        val main = Handler(Looper.getMainLooper())
        val ofApp = app
        thread(isDaemon = true) {
            var next = 0L
            while (runCatching { ofApp === app }.getOrDefault(false)) {
                while (next < manager.requestCount) {
                    val id = next++
                    val request = shadowOf(manager.getRequest(id))
                    val content = files[request.uri.lastPathSegment] ?: continue
                    File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(content())
                    request.status = DownloadManager.STATUS_SUCCESSFUL
                    main.post { app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)) }
                }
                Thread.sleep(10)
            }
        }
    }

    /** The earbuds' FOTA end (R55ESEarbudsStandIn) on a second RFCOMM socket: the page's GAIA link keeps the first. */
    fun earbudsForUpdate() {
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        R55ESEarbudsLink.earbudsForUpdate(app)
    }
}
