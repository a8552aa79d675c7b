/*
 * Locates a USB HID device by vendor and product ID, opens it through UsbManager and sends it HID
 * output reports by control transfer. Construction calls find, which opens the device only when
 * permission is already held and isSupportGameEvent is false. open claims interface 1, records its
 * interrupt endpoints and sets status, and close releases everything and clears device.
 * sendControlTransfer needs the connection that open creates, and connection changes are reported
 * to the optional IUsbConnectionHandler.
 */
package cc.lanlatra.librogtessen.asusController

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import cc.lanlatra.librogtessen.util.ByteHelper
import com.teltario.rog.libroglogger.RLog

/**
 * Because find runs inside init, handler callbacks can fire before the constructor returns and
 * before any subclass properties are initialised.
 */
open class USBDevice(
    appContext: Context,
    connectionHandler: IUsbConnectionHandler?,
    vid: Int,
    pid: Int,
    isSupportGameEvent: Boolean
) {
    var mUsbManager: UsbManager
    var mConnectionHandler: IUsbConnectionHandler? = null
    var usbInterface: UsbInterface? = null
    var usbConnection: UsbDeviceConnection? = null
    var usbEndpointIn: UsbEndpoint? = null
    var usbEndpointOut: UsbEndpoint? = null
    /**
     * True only after open has found both endpoints; it makes further open calls return true
     * early, and close resets it.
     */
    var status = false
    var requestingPermission = false
    var hasPermission = false
    var device: UsbDevice? = null
    var vendorId = 0
    var productId = 0
    var interfaceCount: Int? = 0
    /**
     * When true, find never opens the device, even if permission is already granted.
     */
    var isSupportGameEvent : Boolean = false



    val mApplicationContext: Context

    /**
     * Constructor.
     *
     * @param vid target device vendor ID.
     * @param pid target device product ID.
     */
    init {
        mApplicationContext = appContext
        mConnectionHandler = connectionHandler
        vendorId = vid
        productId = pid
        this.isSupportGameEvent = isSupportGameEvent

        mUsbManager = appContext.getSystemService(Context.USB_SERVICE) as UsbManager
        find(vid, pid)
    }
    /**
     * Find target by its vendor and product ID.
     */
    fun find(vid: Int, pid: Int):Boolean {
        //find target
        val deviceList = mUsbManager.deviceList
        // An empty device list returns without calling onDeviceNotFound.
        if (deviceList.size == 0) {
            RLog.w(TAG, "No USB devices")
            return false
        }
        // The first device matching both IDs is kept.
        for (item in deviceList.values) {
            if (item.vendorId == vid && item.productId == pid) {
                device = item
                break
            }
        }
        if (device == null) {
            if (mConnectionHandler != null) {
                mConnectionHandler!!.onDeviceNotFound()
            }
            return false
        }
        //got permission
        if (mUsbManager.hasPermission(device)) {
            if (isSupportGameEvent == false) {
                RLog.v(TAG, "open device")
                // True here means open was attempted; its own result is not passed on.
                open()
                return true
            }
            return false
        }
        return false
    }

    /**
     * Open USB connection. Must request USB device permission first.
     */
    fun open(): Boolean {
        try {
            if (device == null) {
                return false
            }
            if (status) {
                RLog.w(TAG, "USB already open")
                return true
            }
            //open connection
            usbConnection = mUsbManager.openDevice(device)
            if (usbConnection == null) {
                return false
            }
            interfaceCount = device!!.getInterfaceCount()
            printDeviceInfo()
            // Interface 1 is used, matching the index 1 that sendControlTransfer sends as wIndex.
            usbInterface = device?.getInterface(1)
            if (usbInterface == null) {
                return false
            }
            RLog.d(TAG, "Endpoint count: " + usbInterface?.endpointCount)
            //got endpoint in/out
            for (i in 0 until usbInterface!!.endpointCount) {
                val type = usbInterface!!.getEndpoint(i).type
                val direction = usbInterface!!.getEndpoint(i).direction
                val endpointNum: Int = usbInterface!!.getEndpoint(i).getEndpointNumber()
                RLog.d(
                    TAG,
                    "usb endpoint" + endpointNum + "type: " + type + ", direction: " + direction
                )
                // Only interrupt endpoints are kept; if several share a direction, the last one
                // seen wins.
                if (type == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (direction == UsbConstants.USB_DIR_IN) {
                        usbEndpointIn = usbInterface!!.getEndpoint(i)
                        RLog.v(TAG, "got usb endpoint in")
                    } else {
                        usbEndpointOut = usbInterface!!.getEndpoint(i)
                        RLog.v(TAG, "got usb endpoint out")
                    }
                }
            }
            //both endpoints are required
            if (usbEndpointOut == null || usbEndpointIn == null) {
                return false
            }
            // Status is set before the interface is claimed, and a failed claim only skips the log
            // line; force = true lets Android detach a kernel driver bound to the interface.
            status = true

            if (usbConnection!!.claimInterface(usbInterface, true)) {
                RLog.v(TAG, "claimInterface")
            }
            if (mConnectionHandler != null) {
                mConnectionHandler!!.onDeviceConnected()
            }
            return true
        } catch (e: Exception) {
            RLog.w(
                TAG,
                e.message.toString()
            )
        }
        return false
    }

    /**
     * Close USB connection.
     */
    fun close() {
        RLog.v(TAG, "close usb")
        // The interface is released before the connection is closed, since releasing needs the
        // open connection.
        if (usbConnection != null && usbInterface != null) {
            if (usbConnection != null) {
                usbConnection!!.releaseInterface(usbInterface)
            }
            usbInterface = null
        }
        if (usbConnection != null) usbConnection!!.close()
        usbConnection = null
        usbEndpointIn = null
        usbEndpointOut = null
        // Clearing device means open returns false until find locates the device again; the
        // disconnect callback fires even when nothing was open.
        device = null
        status = false
        if (mConnectionHandler != null) {
            mConnectionHandler!!.onDeviceDisconnected()
        }
    }

    /**
     * Print usb and device information.
     */
    private fun printDeviceInfo() {
        RLog.v(TAG, "===============================")
        RLog.v(TAG, "Device Information")
        RLog.v(TAG, "Manufacture Name: " + device?.manufacturerName)
        RLog.v(TAG, "Device Name: " + device?.getDeviceName())
        RLog.v(TAG, "Device Protocol: " + device?.getDeviceProtocol())
        RLog.v(TAG, "interface count: " + device?.getInterfaceCount())
        RLog.v(TAG, "Device Protocol: " + device?.getInterface(0)?.name)
        RLog.v(TAG, "===============================")
    }

    /**
     * Send command to HID device.
     *
     * @param command hex command.
     */
    @Throws(InterruptedException::class)
    fun sendControlTransfer(command: ByteArray): Int {
        if (usbConnection == null) {
            // Returning -1 mirrors the negative result controlTransfer gives on failure.
            return -1
        }
        // Request type 0x21 is host-to-device, class, interface, and request 0x09 is HID
        // SET_REPORT. wValue puts report type 2 (output) in the high byte and command[0] as the
        // report ID in the low byte. toUByte avoids sign extension, so a first byte of 0x80 gives
        // 0x280 rather than a negative value. command must be non-empty, and the timeout is 500
        // ms.
        val sendLength: Int? = usbConnection?.controlTransfer(
            0x21,
            0x09, 0x200 or command[0].toUByte().toInt(),
            1,
            command,
            command.size,
            500
        )
        RLog.d(
            TAG,
            "sendControlTransfer: " + ByteHelper.run { command.toHex() } + ", send " + sendLength + " bytes"
        )
        if (sendLength == null) {
            return -1
        }
        // On failure it waits 100 ms and tries once more, and the retry's result is returned.
        if (sendLength < 0) {
            // Sleeping blocks the calling thread for 100 ms and is why the method declares
            // InterruptedException.
            Thread.sleep(100)
            return usbConnection?.controlTransfer(
                0x21,
                0x09, 0x200 or command[0].toUByte().toInt(),
                1,
                command,
                command.size,
                500
            ) ?: -1
        }
        return sendLength
    }


    companion object {
        const val TAG = "UsbHidDevice"
        const val ACTION_USB_PERMISSION = "com.teltario.roggamming3.tessen.USB_PERMISSION"
    }
}
