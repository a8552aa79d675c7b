/*
 * Connects the app's USB calls to TessenUsbHost.controller under Robolectric. plugIn creates a
 * fresh controller and lists a granted UsbDevice with ShadowUsbManager; when the controller
 * re-enumerates under another product id, the listed device is swapped for one with that id. Each
 * connection shadow captures the controller that is current when it is created, so plugIn has to
 * run before the app opens the device. Control transfers go to setReport, and queued requests are
 * filled from nextReport in requestWait. The capture shadows grant a projection on an OK answer
 * and show nothing.
 */
package com.teltario.tessen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Surface
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import standin.tessen.TessenControllerStandIn
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

/** The phone's USB host side for tests: connects the app's USB calls to the stand-in controller. */
object TessenUsbHost {
    /**
     * Replaced by each plugIn; a connection keeps the controller that was current when it was
     * made.
     */
    var controller = TessenControllerStandIn()

    /**
     * Builds the device by reflection on hidden platform constructors, so the argument lists have
     * to match those of the Android level Robolectric runs; a mismatch fails at the reflection
     * call. Interface 0 has no endpoints. Interface 1 has interrupt endpoints 0x81 (IN, since bit
     * 7 marks IN) and 0x01 (OUT), each with 64-byte packets and interval 1. Both interfaces use
     * class 3, the USB HID class.
     */
    fun device(pid: Int): UsbDevice {
        fun endpoint(address: Int) = ReflectionHelpers.callConstructor(UsbEndpoint::class.java,
            from(Int::class.javaPrimitiveType, address), from(Int::class.javaPrimitiveType, UsbConstants.USB_ENDPOINT_XFER_INT),
            from(Int::class.javaPrimitiveType, 64), from(Int::class.javaPrimitiveType, 1))
        fun hid(id: Int) = ReflectionHelpers.callConstructor(UsbInterface::class.java,
            from(Int::class.javaPrimitiveType, id), from(Int::class.javaPrimitiveType, 0), from(String::class.java, "HID"),
            from(Int::class.javaPrimitiveType, 3), from(Int::class.javaPrimitiveType, 0), from(Int::class.javaPrimitiveType, 0))
        val control = hid(0)
        val data = hid(1)
        ReflectionHelpers.callInstanceMethod<Any>(data, "setEndpoints",
            from(Array<Parcelable>::class.java, arrayOf<Parcelable>(endpoint(0x81), endpoint(0x01))))
        ReflectionHelpers.callInstanceMethod<Any>(control, "setEndpoints", from(Array<Parcelable>::class.java, arrayOf<Parcelable>()))
        val configuration = ReflectionHelpers.callConstructor(UsbConfiguration::class.java,
            from(Int::class.javaPrimitiveType, 1), from(String::class.java, "TESSEN"), from(Int::class.javaPrimitiveType, 0),
            from(Int::class.javaPrimitiveType, 100))
        ReflectionHelpers.callInstanceMethod<Any>(configuration, "setInterfaces",
            from(Array<Parcelable>::class.java, arrayOf<Parcelable>(control, data)))
        val builder = ReflectionHelpers.callConstructor(Class.forName("android.hardware.usb.UsbDevice\$Builder"),
            from(String::class.java, "/dev/bus/usb/001/002"), from(Int::class.javaPrimitiveType, TessenControllerStandIn.VENDOR_ID),
            from(Int::class.javaPrimitiveType, pid), from(Int::class.javaPrimitiveType, 0), from(Int::class.javaPrimitiveType, 0),
            from(Int::class.javaPrimitiveType, 0), from(String::class.java, "ASUS"), from(String::class.java, "ROG TESSEN"),
            from(String::class.java, "1.0"), from(Array<UsbConfiguration>::class.java, arrayOf(configuration)),
            from(String::class.java, "0001"), from(Boolean::class.javaPrimitiveType, false), from(Boolean::class.javaPrimitiveType, false),
            from(Boolean::class.javaPrimitiveType, false), from(Boolean::class.javaPrimitiveType, false), from(Boolean::class.javaPrimitiveType, false))
        // The serial reader is a proxy that answers every call with "0001", the same serial given
        // to the builder.
        val serialReader = Class.forName("android.hardware.usb.IUsbSerialReader")
        return ReflectionHelpers.callInstanceMethod(builder, "build", from(serialReader,
            Proxy.newProxyInstance(serialReader.classLoader, arrayOf(serialReader)) { _, _, _ -> "0001" }))
    }

    /** Plugs a fresh stand-in in, with the permission already granted, and returns it. */
    fun plugIn(): TessenControllerStandIn {
        controller = TessenControllerStandIn()
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        val shadow = Shadow.extract<ShadowUsbManager>(manager)
        var current = device(TessenControllerStandIn.APP_PID)
        // Passing true lists the device with permission already granted.
        shadow.addOrUpdateUsbDevice(current, true)
        // On re-enumeration the old device is removed and one with the new id is listed, again
        // granted. current is updated so that the next swap removes the right device, for example
        // APP_PID to BOOT_PID and back during the firmware test.
        controller.onReenumerate = { pid ->
            shadow.removeUsbDevice(current)
            current = device(pid)
            shadow.addOrUpdateUsbDevice(current, true)
        }
        return controller
    }

    /**
     * Clears the shadow USB manager's state and tells the controller; no detach broadcast is sent,
     * so a test has to send one itself.
     */
    fun unplug() {
        ShadowUsbManager.reset()
        controller.unplug()
    }
}

@Implements(UsbDeviceConnection::class)
class ShadowTessenConnection {
    /**
     * Requests waiting for a reply; take blocks the reading thread until ShadowTessenRequest.queue
     * adds one.
     */
    private val queued = LinkedBlockingQueue<Pair<UsbRequest, ByteBuffer>>()
    // The controller this connection was opened on: a device left running by an earlier test keeps reading its own.
    private val controller = TessenUsbHost.controller

    /**
     * Claiming and releasing always succeed and close does nothing, so a connection stays usable
     * for the whole test.
     */
    @Implementation fun claimInterface(intf: UsbInterface, force: Boolean) = true
    @Implementation fun releaseInterface(intf: UsbInterface) = true
    @Implementation fun close() {}

    /**
     * Every control transfer goes to setReport, whatever its request type, request, value or
     * index, and the timeout is ignored. Only the first length bytes are passed on, and
     * setReport's result is returned as the transferred count. A null buffer throws.
     */
    @Implementation
    fun controlTransfer(requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int): Int =
        controller.setReport(buffer!!.copyOf(length))

    @Implementation
    fun requestWait(): UsbRequest? {
        // Blocks, with no timeout, until a request is queued, then takes the controller's next
        // report. A null report returns null and leaves the dequeued request unfilled. Otherwise
        // no more than the buffer's remaining space is copied, so a 70-byte report put into a
        // 64-byte buffer keeps its first 64 bytes.
        val (request, buffer) = queued.take()
        val report = controller.nextReport() ?: return null
        buffer.put(report, 0, minOf(report.size, buffer.remaining()))
        return request
    }

    fun queue(request: UsbRequest, buffer: ByteBuffer) = queued.put(request to buffer)
}

/**
 * Ties each UsbRequest to the shadowed connection it was initialised with.
 */
@Implements(UsbRequest::class)
class ShadowTessenRequest {
    @RealObject lateinit var real: UsbRequest
    private var connection: UsbDeviceConnection? = null

    @Implementation
    fun initialize(connection: UsbDeviceConnection, endpoint: UsbEndpoint): Boolean {
        this.connection = connection
        // The endpoint is written into the request's own mEndpoint field so that code reading the
        // request finds it.
        ReflectionHelpers.setField(real, "mEndpoint", endpoint)
        return true
    }

    @Implementation
    fun queue(buffer: ByteBuffer): Boolean {
        // Depends on initialize having stored the connection beforehand.
        Shadow.extract<ShadowTessenConnection>(connection).queue(real, buffer)
        return true
    }

    @Implementation fun close() {}
}

/** The phone's screen capture for tests (a host service, not rebuilt): an OK answer grants a projection. */
@Implements(MediaProjectionManager::class)
class ShadowCaptureManager {
    /** The system's capture prompt, named by its package: no screen in the build shows it (ProgramStart's `capture` answers it). */
    @Implementation
    fun createScreenCaptureIntent(): Intent = Intent().setPackage("com.android.systemui")

    /**
     * Any result code other than RESULT_OK gives null. An OK builds a MediaProjection with a null
     * IMediaProjection, which ShadowCapture's constructors ignore.
     */
    @Implementation
    fun getMediaProjection(resultCode: Int, resultData: Intent): MediaProjection? = if (resultCode != Activity.RESULT_OK) null
        else ReflectionHelpers.callConstructor(MediaProjection::class.java, from(Context::class.java, RuntimeEnvironment.getApplication()),
            from(IMediaProjection::class.java, null))
}

/** A granted projection: mirrors onto no display; stop() tells its callbacks, on their handlers, as the system does. */
@Implements(MediaProjection::class)
class ShadowCapture {
    private val callbacks = ArrayList<Pair<MediaProjection.Callback, Handler?>>()

    /**
     * Both constructor forms do nothing, so neither the context nor the missing IMediaProjection
     * is touched.
     */
    @Implementation fun __constructor__(context: Context, impl: IMediaProjection?) {}
    @Implementation fun __constructor__(context: Context, impl: IMediaProjection?, displays: DisplayManager?) {}

    @Implementation
    fun registerCallback(callback: MediaProjection.Callback, handler: Handler?) { callbacks.add(callback to handler) }

    @Implementation
    fun createVirtualDisplay(name: String, width: Int, height: Int, dpi: Int, flags: Int, surface: Surface?,
                             callback: VirtualDisplay.Callback?, handler: Handler?): VirtualDisplay? = null

    /**
     * Each callback's onStop is posted to its own handler, or to the main looper when it gave
     * none, so it runs only once that looper is drained.
     */
    @Implementation
    fun stop() = callbacks.forEach { (callback, handler) -> (handler ?: Handler(Looper.getMainLooper())).post { callback.onStop() } }
}
