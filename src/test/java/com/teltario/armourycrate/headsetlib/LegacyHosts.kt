/*
 * Shared Robolectric set-up for the legacy headset tests: a bonded, connected headset, the
 * receiver-to-service start, RFCOMM and download servers on daemon threads, and a USB HID dongle.
 * The object outlives each test, so its state carries over unless a test resets it. USB traffic
 * goes through the shadows DongleConnection and DongleRequest, which a test class must list in its
 * config. An output report written by controlTransfer becomes an answer on dongleInput, which
 * DongleRequest.queue takes and requestWait hands back.
 */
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
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import androidx.test.core.app.ApplicationProvider
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.broadcastreceiver.BluetoothReceiver
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import standin.legacy.R55ESHeadsetStandIn
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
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
    /**
     * Read on each use, because Robolectric gives every test a new application while this object
     * stays.
     */
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    /**
     * Set by bondedHeadset; reading it before that throws.
     */
    lateinit var headsetProfile: BluetoothHeadset

    /**
     * Each call replaces the bonded set and the headset profile, so only the latest device is
     * bonded and connected. The device class goes through BluetoothClass's non-public Int
     * constructor, and the service UUID is set only when one is given.
     */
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
        // Idling runs anything the receiver posted before the started service is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedService
        // nextStartedService consumes the earliest queued start. The service is created and given
        // one start command with flags 0 and start id 1.
        return Robolectric.buildService(AsusHeadsetService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** The device end of the RFCOMM socket the app opens to [device]. */
    fun serveRfcomm(device: BluetoothDevice, uuid: UUID, serve: (InputStream, OutputStream) -> Unit) {
        // Created here first, this shared socket is the one the app's later connect gets. The
        // server reads what the app writes and writes what it reads, and runCatching ends the
        // thread quietly when a stream fails.
        val socket = device.createRfcommSocketToServiceRecord(uuid)
        thread(isDaemon = true) { runCatching { serve(shadowOf(socket).outputStreamSink, shadowOf(socket).inputStreamFeeder) } }
    }

    /**
     * Idles the main looper and checks every 10 ms until the deadline, with one last check after
     * it; with the default 3000 ms that is about 300 rounds.
     */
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

    /**
     * use closes the ZipOutputStream before toByteArray runs, so the archive's trailing directory
     * is already written; the result holds one entry.
     */
    fun zip(name: String, content: ByteArray) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry(name)); it.write(content) }
    }.toByteArray()

    /** Finishes the app's downloads from [files] (by the name the address ends with), as the system's download manager does. */
    fun serveDownloads(files: Map<String, () -> ByteArray>) {
        // Request ids are walked from 0 in order as they appear, and a name missing from files is
        // skipped for good. A match is written, marked successful and announced by a broadcast
        // posted to the main looper, which arrives when the test idles it. The loop ends once app
        // stops returning the captured application or reading it throws.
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
        // Clearing the shared socket lets the update's connect get a new one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        R55ESEarbudsLink.earbudsForUpdate(app)
    }

    /**
     * Set by plugDongle and read by DongleConnection on every control transfer; a test sets it
     * back to null.
     */
    var dongle: R55ESHeadsetStandIn? = null
    /**
     * Holds the answers to the app's HID output reports, in order; DongleRequest.queue blocks
     * until one arrives.
     */
    val dongleInput = LinkedBlockingQueue<ByteArray>()
    /**
     * The request last queued, which requestWait returns.
     */
    var lastRequest: UsbRequest? = null

    /** The R55ES dongle's stand-in, plugged in (USB HID; its reports go through DongleConnection). */
    fun plugDongle(standIn: R55ESHeadsetStandIn): UsbDevice {
        dongle = standIn
        // One HID interface with one interrupt endpoint at 0x81, which by USB addressing is
        // endpoint 1 toward the host, with 64-byte packets.
        val hid = UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0)
        hid.setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)))
        val configuration = UsbConfiguration(1, "hid", 0, 100)
        configuration.setInterfaces(arrayOf(hid))
        // UsbDevice has no public constructor, so the platform's one is called by reflection with
        // its arguments in order, including a default serial reader. The true passed to
        // addOrUpdateUsbDevice grants the app permission.
        val device = ReflectionHelpers.callConstructor(UsbDevice::class.java,
            ReflectionHelpers.ClassParameter.from(String::class.java, "/dev/bus/usb/001/002"),
            ReflectionHelpers.ClassParameter.from(Int::class.java, 0x0B05),
            ReflectionHelpers.ClassParameter.from(Int::class.java, 0x1AD3),
            ReflectionHelpers.ClassParameter.from(Int::class.java, 0),
            ReflectionHelpers.ClassParameter.from(Int::class.java, 0),
            ReflectionHelpers.ClassParameter.from(Int::class.java, 0),
            ReflectionHelpers.ClassParameter.from(String::class.java, "ASUS"),
            ReflectionHelpers.ClassParameter.from(String::class.java, "R55ES"),
            ReflectionHelpers.ClassParameter.from(String::class.java, "1.0"),
            ReflectionHelpers.ClassParameter.from(Array<UsbConfiguration>::class.java, arrayOf(configuration)),
            ReflectionHelpers.ClassParameter.from(Class.forName("android.hardware.usb.IUsbSerialReader"),
                Class.forName("android.hardware.usb.IUsbSerialReader\$Default").getDeclaredConstructor().newInstance()),
            ReflectionHelpers.ClassParameter.from(Boolean::class.java, false),
            ReflectionHelpers.ClassParameter.from(Boolean::class.java, false),
            ReflectionHelpers.ClassParameter.from(Boolean::class.java, false),
            ReflectionHelpers.ClassParameter.from(Boolean::class.java, false),
            ReflectionHelpers.ClassParameter.from(Boolean::class.java, false))
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        return device
    }
}

/**
 * The app's HID reports go to the dongle stand-in (LegacyHosts.dongle): GAIA answers come back on the interrupt
 * endpoint, RACE answers (output report 6, input report 7) to the app's GET_REPORT.
 */
@Implements(UsbDeviceConnection::class)
class DongleConnection {
    /**
     * By USB request types, 0x21 is a class request to the interface and 0xA1 one from it; value
     * holds report type 0x02 high and the report id low. Report 6 goes to RACE before the id
     * check, and any other output report whose id differs from buffer[0] returns -1. Example:
     * buffer[0] = 5 with value 0x0205 is queued, but with 0x0204 it fails. GET_REPORT copies the
     * RACE answer after byte 0, at most length - 1 bytes.
     */
    @Implementation
    protected fun controlTransfer(type: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int): Int {
        val dongle = LegacyHosts.dongle
        if (buffer != null && dongle != null) when {
            type == 0x21 && value == 0x0206 -> dongle.onRaceReport(buffer)
            type == 0x21 && value != (0x0200 or (buffer[0].toInt() and 0xFF)) -> return -1 // not output report buffer[0]: stalled
            type == 0x21 -> LegacyHosts.dongleInput.put(dongle.onHidReport(buffer.copyOf(length)))
            type == 0xA1 -> dongle.raceAnswer().let { it.copyInto(buffer, 1, 0, minOf(it.size, length - 1)) }
        }
        return length
    }
    /**
     * Claiming always succeeds, requestWait returns the request that queue last filled, and
     * closing does nothing.
     */
    @Implementation protected fun claimInterface(intf: UsbInterface, force: Boolean) = true
    @Implementation protected fun requestWait(): UsbRequest? = LegacyHosts.lastRequest
    @Implementation protected fun close() {}
}

@Implements(UsbRequest::class)
class DongleRequest {
    /**
     * The UsbRequest behind this shadow, injected by Robolectric.
     */
    @RealObject lateinit var real: UsbRequest
    @Implementation protected fun initialize(connection: UsbDeviceConnection?, endpoint: UsbEndpoint?) = true
    /**
     * Blocks until the dongle has answered a report, then fills buffer with that answer and
     * records the request for requestWait.
     */
    @Implementation protected fun queue(buffer: ByteBuffer): Boolean {
        buffer.put(LegacyHosts.dongleInput.take())
        LegacyHosts.lastRequest = real
        return true
    }
}
