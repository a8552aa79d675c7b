package com.teltario.armourycrate.headsetlib

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.legacy.R55ESHeadsetStandIn
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [R55ESPageTest.DongleConnection::class, R55ESPageTest.DongleRequest::class])
class R55ESPageTest {
    /** HID reports of the app go to the dongle stand-in; its input reports come back on the interrupt endpoint. */
    @Implements(UsbDeviceConnection::class)
    class DongleConnection {
        @Implementation
        protected fun controlTransfer(type: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int): Int {
            if (type == 0x21 && buffer != null) dongle?.let { input.put(it.onHidReport(buffer.copyOf(length))) }
            return length
        }
        @Implementation protected fun claimInterface(intf: UsbInterface, force: Boolean) = true
        @Implementation protected fun requestWait(): UsbRequest? = lastRequest
        @Implementation protected fun close() {}
    }

    @Implements(UsbRequest::class)
    class DongleRequest {
        @RealObject lateinit var real: UsbRequest
        @Implementation protected fun initialize(connection: UsbDeviceConnection?, endpoint: UsbEndpoint?) = true
        @Implementation protected fun queue(buffer: ByteBuffer): Boolean {
            buffer.put(input.take())
            lastRequest = real
            return true
        }
    }

    companion object {
        var dongle: R55ESHeadsetStandIn? = null
        var lastRequest: UsbRequest? = null
        val input = LinkedBlockingQueue<ByteArray>()
    }

    private fun chooseAnc(page: DevicesActivity, which: Int) {
        page.findViewById<TextView>(R.id.anc_spinner).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, which, which.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private val pages = mutableListOf<ActivityController<DevicesActivity>>()

    private fun open(address: String): DevicesActivity = Robolectric.buildActivity(DevicesActivity::class.java,
        Intent().putExtra("device_address", address)).setup().also { pages.add(it) }.get()

    /** Leaving the page closes the link to the headset, as the app does. */
    @After
    fun leave() = pages.forEach { it.pause().stop().destroy() }

    @Test
    fun ancModeGoesToTheHeadsetOverGaiaAndIsReadBack() {
        val headset = R55ESHeadsetStandIn()
        val device = LegacyHosts.bondedHeadset("00:11:22:33:44:21", "ASUS R55ES", uuid = UUID.randomUUID())
        LegacyHosts.serveRfcomm(device, UUID.randomUUID(), headset::serveGaia)
        LegacyHosts.startServiceFromReceiver()

        val page = open(device.address)
        assertTrue(LegacyHosts.idleUntil { headset.commands.contains(R55ESHeadsetStandIn.GET to 0x25) })
        chooseAnc(page, 0)
        assertTrue(LegacyHosts.idleUntil { headset.ancMode == 1 })
        val chosen = page.findViewById<TextView>(R.id.anc_spinner).text.toString()
        pages.removeAt(0).pause().stop().destroy()

        val again = open(device.address)
        assertTrue(LegacyHosts.idleUntil { again.findViewById<TextView>(R.id.anc_spinner).text.toString() == chosen })
    }

    @Test
    fun theDongleCarriesTheSameSettingsOverUsb() {
        val dongle = R55ESHeadsetStandIn().also { R55ESPageTest.dongle = it }
        val manager = LegacyHosts.app.getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(manager).addOrUpdateUsbDevice(usbDongle(), true)
        LegacyHosts.bondedHeadset("00:11:22:33:44:22", "nothing bonded")
        LegacyHosts.startServiceFromReceiver()

        val page = open("${0x0B05}${0x1AD3}")
        assertTrue(LegacyHosts.idleUntil { dongle.commands.contains(R55ESHeadsetStandIn.GET to 0x25) })
        chooseAnc(page, 0)
        assertTrue(LegacyHosts.idleUntil { dongle.ancMode == 1 })
    }

    private fun usbDongle(): UsbDevice {
        val hid = UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0)
        hid.setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)))
        val configuration = UsbConfiguration(1, "hid", 0, 100)
        configuration.setInterfaces(arrayOf(hid))
        return ReflectionHelpers.callConstructor(UsbDevice::class.java,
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
    }
}
