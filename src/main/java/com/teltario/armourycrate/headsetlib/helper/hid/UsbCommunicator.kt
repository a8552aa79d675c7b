/*
 * Drives one USB HID device as a process-wide singleton: initialize picks the interface and
 * endpoint, start opens and claims the device and launches two worker threads, and stop and
 * release undo these steps in turn. Packets passed to sendPacket wait in a bounded queue until
 * UsbSetReportWorker writes them one at a time as SET_REPORT transfers, each waiting for a
 * matching reply or a one-second timeout. UsbInterruptInWorker reads interrupt-IN reports, drops
 * the report ID byte and hands each packet to that writer and to the AsusUsbManager plugin.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.os.Handler
import android.os.Looper
import com.teltario.armourycrate.headsetlib.Config
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.utils.Converter
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.usb.UsbHeader
import com.qualcomm.qti.gaiaclient.core.gaia.core.usb.UsbPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.usb.UsbPacketFactory
import java.nio.ByteBuffer
import java.util.concurrent.ArrayBlockingQueue

object UsbCommunicator {

    private val TAG: String = UsbCommunicator::class.java.simpleName
    private const val LOG_METHODS = true
    /**
     * Size of each queued write and each interrupt read, report ID byte included, so a packet
     * payload may hold at most 63 bytes.
     */
    private const val PACKET_LENGTH = 64
    /**
     * Milliseconds, used as the control transfer timeout and as the wait before an unanswered
     * packet counts as timed out.
     */
    private const val TIMEOUT = 1000

    private var isInitialized: Boolean = false
    private var isStarted: Boolean = false
    private var reportID: Int? = null
    private var manager: UsbManager? = null
    private var device: UsbDevice? = null
    private var inter: UsbInterface? = null
    private var endPoint: UsbEndpoint? = null
    private var connection: UsbDeviceConnection? = null

    /**
     * Holds up to 100 packets for the writer; when it is full, sendPacket drops new packets
     * because offer does not block.
     */
    private val dataQueue = ArrayBlockingQueue<UsbPacket>(100, true)

    private var usbSetReportWorker: UsbSetReportWorker? = null
    private var usbInterruptInWorker: UsbInterruptInWorker? = null

    /**
     * Must precede start, which fails while manager is null. Does nothing without an active
     * service or when already initialized. Index arguments are used only when in range; otherwise
     * the first HID interface with endpoints and its first interrupt endpoint are chosen, and
     * finding none shows up only as a start failure.
     */
    fun initialize(
        usbDevice: UsbDevice,
        id: Int = 0,
        interIndex: Int? = null,
        endpointIndex: Int? = null
    ) {
        synchronized(this) {
            Logger.log(LOG_METHODS, TAG, "initialize")
            val context =
                AsusHeadsetService.getActiveService()?.baseContext

            if (context == null || isInitialized) {
                Logger.logW(LOG_METHODS, TAG, "initialize", "Failed: context=null")
                return
            }

            AsusUsbManager.prepare(context)

            this.reportID = id
            this.manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            this.device = usbDevice
            this.inter = findInterface(usbDevice, interIndex)
            this.endPoint = inter?.let { inter ->
                findEndpoint(inter, endpointIndex)
            }

            isInitialized = true
        }
    }

    /**
     * Returns true on success or when already started. If any handle is missing it also tears down
     * the initialize state and returns false, so initialize must run again before a retry.
     */
    fun start(): Boolean {
        synchronized(this) {
            Logger.log(LOG_METHODS, TAG, "start")
            // The device is opened and the interface claimed only when not already started.
            if (!isStarted) {
                this.connection = manager?.openDevice(device)
                // Forcing the claim detaches a kernel driver from the interface if needed; the
                // result of the claim is not checked.
                connection?.let { connection ->
                    inter?.let { inter ->
                        connection.claimInterface(
                            inter,
                            true
                        )
                    }
                }
                if (manager == null || device == null || inter == null || endPoint == null || connection == null) {
                    Logger.logW(LOG_METHODS, TAG, "start", "Failed")
                    stop()
                    release()
                    return false
                }
                Logger.log(LOG_METHODS, TAG, "start", "EssCommunicator=" + this.toString())
                isStarted = true
                usbSetReportWorker = UsbSetReportWorker()
                Thread(usbSetReportWorker).start()
                usbInterruptInWorker = UsbInterruptInWorker()
                Thread(usbInterruptInWorker).start()
            } else {
                Logger.logW(LOG_METHODS, TAG, "start", "Already started")
            }
            return true
        }
    }

    /**
     * Clears pending packets and only flags the workers, which check the flag at the top of their
     * loops, so a worker blocked in take, wait or requestWait is not interrupted by this.
     */
    fun stop() {
        synchronized(this) {
            isStarted = false

            Logger.log(LOG_METHODS, TAG, "stop")
            dataQueue.clear()
            usbSetReportWorker?.stop()
            usbInterruptInWorker?.stop()
            connection?.releaseInterface(inter)
            connection?.close()
        }
    }

    /**
     * Also releases the AsusUsbManager singleton, leaving the object ready for a new initialize.
     */
    fun release() {
        synchronized(this) {
            if (isStarted) {
                stop()
            }
            AsusUsbManager.release()

            isInitialized = false

            Logger.log(LOG_METHODS, TAG, "release")
            this.usbSetReportWorker = null
            this.usbInterruptInWorker = null
            this.reportID = null
            this.manager = null
            this.device = null
            this.inter = null
            this.endPoint = null
            this.connection = null
        }
    }

    /**
     * Like the getters below, returns the stored value only while started, although it is set from
     * initialize on.
     */
    fun getReportID(): Int? {
        if (isStarted) {
            return reportID
        }
        Logger.logW(LOG_METHODS, TAG, "EssCommunicator isn't started")
        return null
    }

    fun getManager(): UsbManager? {
        if (isStarted) {
            return manager
        }
        Logger.logW(LOG_METHODS, TAG, "EssCommunicator isn't started")
        return null
    }

    fun getDevice(): UsbDevice? {
        if (isStarted) {
            return device
        }
        Logger.logW(LOG_METHODS, TAG, "EssCommunicator isn't started")
        return null
    }

    fun getInterface(): UsbInterface? {
        if (isStarted) {
            return inter
        }
        Logger.logW(LOG_METHODS, TAG, "EssCommunicator isn't started")
        return null
    }

    fun getEndPint(): UsbEndpoint? {
        if (isStarted) {
            return endPoint
        }
        Logger.logW(LOG_METHODS, TAG, "EssCommunicator isn't started")
        return null
    }

    fun getConnection(): UsbDeviceConnection? {
        if (isStarted) {
            return connection
        }
        Logger.logW(LOG_METHODS, TAG, "EssCommunicator isn't started")
        return null
    }

    /**
     * Sends caller-built bytes as an output SET_REPORT on the calling thread, bypassing the queue
     * and its timeout handling; the wValue low byte is fixed at 6 rather than reportID. Returns
     * false only for a -1 result, so with no connection it returns true.
     */
    fun writeToDevice(packet: ByteArray, size: Int): Boolean {
        val requestType = UsbHeader.RequestType.HOST_TO_DEVICE
        val request = UsbHeader.RequestContent.SET_REPORT
        val value = (UsbHeader.ReportType.OUTPUT shl 8) + 6
        val buffer = packet
        val length = size
        val timeout = TIMEOUT
        val res = connection?.controlTransfer(
            requestType, request, value, inter!!.id, buffer, length, timeout
        )
        if (res != null) {
            if (res == -1) {
                Logger.logW(
                    LOG_METHODS, TAG, "writeToDevice",
                    "Response: res=" + res
                )
                return false
            }
        }
        if (Config.IsTestMode) {
            Logger.log(
                LOG_METHODS, TAG, "writeToDevice",
                "data=" + with(Converter) { packet.toHexString() }
            )
        }
        return true
    }

    /**
     * Polls an input report into a 65-byte buffer whose byte 0 is preset to 7, the same ID placed
     * in the low byte of wValue. The buffer is returned whatever the result, and with no
     * connection it is just 7 followed by zeros.
     */
    fun readFromDevice(): ByteArray {
        val requestType = UsbHeader.RequestType.DEVICE_TO_HOST
        val request = UsbHeader.RequestContent.GET_REPORT
        val value = UsbHeader.ReportType.INPUT shl 8 or 7
        val temp = ByteArray(65)
        temp[0] = 7
        val buffer = temp
        val length = 65
        val timeout = TIMEOUT
        val res = connection?.controlTransfer(
            requestType, request, value, inter!!.id, buffer, length, timeout
        )
        if (Config.IsTestMode) {
            Logger.log(
                LOG_METHODS, TAG, "readFromDevice",
                "res=" + res + ", byte=" + with(Converter) { temp.toHexString() }
            )
        }
        return temp
    }

    /**
     * Only queues; the write happens later on UsbSetReportWorker. Packets sent while stopped are
     * dropped with a warning.
     */
    fun sendPacket(packet: UsbPacket) {
        if (isStarted) {
            dataQueue.offer(packet)
            return
        }
        Logger.logW(LOG_METHODS, TAG, "EssCommunicator isn't started")
    }

    /**
     * Builds a 64-byte report with reportID in byte 0 and the packet from byte 1, the rest left
     * zero; a 10-byte packet fills bytes 1 to 10. A packet over 63 bytes makes arraycopy throw.
     * Returns false only when the transfer gives -1.
     */
    private fun writeToDevice(packet: UsbPacket): Boolean {
        val requestType = UsbHeader.RequestType.HOST_TO_DEVICE
        val request = UsbHeader.RequestContent.SET_REPORT
        // wValue is report type 2 (output) in the high byte and the configured report ID in the
        // low byte, e.g. ID 6 gives 0x0206.
        val value = (UsbHeader.ReportType.OUTPUT shl 8) + reportID!!
        val report = ByteArray(PACKET_LENGTH)
        reportID?.let {
            report[0] = it.toByte()
        }
        System.arraycopy(packet.bytes, 0, report, 1, packet.bytes.size)
        val buffer = report
        val length = PACKET_LENGTH
        val timeout = TIMEOUT
        Logger.log(
            LOG_METHODS, TAG, "writeToDevice",
            "data=" + with(Converter) { report.toHexString() }
        )

        val res = connection?.controlTransfer(
            requestType, request, value, inter!!.id, buffer, length, timeout
        )
        if (res != null) {
            if (res == -1) {
                Logger.logW(
                    LOG_METHODS, TAG, "writeToDevice",
                    "Response: res=" + res
                )
                return false
            }
        }
        return true
    }

    /**
     * An index counts only within 0 to interfaceCount minus 1; index 5 on a two-interface device
     * falls back to scanning for the first HID-class interface with at least one endpoint. Null
     * means none matched.
     */
    private fun findInterface(usbDevice: UsbDevice, interIndex: Int?): UsbInterface? {
        interIndex?.let {
            if (it < usbDevice.interfaceCount && it >= 0) {
                return usbDevice.getInterface(it)
            }
        }
        for (i in 0 until usbDevice.interfaceCount) {
            val inter = usbDevice.getInterface(i)
            if (inter.interfaceClass == UsbConstants.USB_CLASS_HID && inter.endpointCount > 0) return inter
        }
        return null
    }

    /**
     * A valid index is taken whatever the endpoint type; otherwise the first interrupt endpoint is
     * used, which the reader queues requests on.
     */
    private fun findEndpoint(usbInterface: UsbInterface, endpointIndex: Int?): UsbEndpoint? {
        endpointIndex?.let {
            if (it < usbInterface.endpointCount && it >= 0) {
                return usbInterface.getEndpoint(it)
            }
        }
        for (i in 0 until usbInterface.endpointCount) {
            usbInterface.getEndpoint(i).let {
                if (it.type == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    return it
                }
            }
        }
        return null
    }

    override fun toString(): String {
        return "isInitialized=" + isInitialized + " isStart=" + isStarted + "\n" +
                " manager=" + manager + " device=" + device +
                "\n interface=" + inter + " endPoint=" + endPoint + " connection=" + connection
    }


    /**
     * Keeps at most one packet in flight, waiting for its reply before taking the next; the
     * timeout runs on the main looper, so responseData is called from the main thread or from the
     * reader.
     */
    class UsbSetReportWorker : Runnable {
        private val handler: Handler = Handler(Looper.getMainLooper())
        private var currentPacket: UsbPacket? = null
        private var running = true
        private val lock = Object()

        override fun run() {
            Logger.log(LOG_METHODS, "UsbSetReportWorker", "run", "Running")
            while (running) {
                val packet: UsbPacket? = dataQueue.take()
                synchronized(lock) {
                    if (packet != null) {
                        writeToDevice(packet)
                        currentPacket = packet

                        // Armed before waiting; a matching reply or this callback, whichever comes
                        // first, wakes the wait, which releases lock so responseData can enter.
                        handler.postDelayed({ responseData(null) }, TIMEOUT.toLong())

                        lock.wait()
                    }
                }
            }
        }

        fun stop() {
            this.running = false
        }

        /**
         * A null response means timeout: the current packet goes back to the end of the queue
         * while timeoutCount is below 3, so counts 0, 1 and 2 cause resends and a packet starting
         * at 0 is written at most four times. Either way the writer is woken to take the next
         * packet.
         */
        fun responseData(response: UsbPacket?) {
            synchronized(lock) {
                if (response == null) {
                    currentPacket?.let {
                        if (it.timeoutCount < 3) {
                            it.timeoutCount = it.timeoutCount + 1
                            sendPacket(it)
                        }
                    }

                    lock.notifyAll()
                    return
                }

                // A reply with another key is ignored and the writer keeps waiting; a match
                // cancels the pending timeout, together with anything else posted to this handler,
                // and wakes the writer.
                currentPacket?.let {
                    if (response.key == it.key) {
                        handler.removeCallbacksAndMessages(null)
                        lock.notifyAll()
                    }
                }
            }
        }
    }

    class UsbInterruptInWorker : Runnable {
        private var running = true

        override fun run() {
            Logger.log(LOG_METHODS, "UsbInterruptInWorker", "run", "Running")
            while (running) {
                val buffer = ByteBuffer.allocate(PACKET_LENGTH)
                val usbRequest = UsbRequest()
                usbRequest.initialize(connection, endPoint)
                // A request that cannot be queued ends the reader for good; a new reader is
                // launched only by a later successful start after stop.
                if (!usbRequest.queue(buffer)) {
                    Logger.logE(LOG_METHODS, "UsbInterruptInWorker", "run", "End")
                    break
                }
                Logger.log(LOG_METHODS, "UsbInterruptInWorker", "run", "Wait for input")
                // Blocks until a queued request completes; a null result skips to a fresh request.
                if (connection!!.requestWait() != null) {
                    buffer.rewind()
                    val input = ByteArray(buffer.remaining())
                    buffer[input]
                    Logger.log(
                        LOG_METHODS, "UsbInterruptInWorker", "run",
                        "Handling input=" + with(Converter) { input.toHexString() }
                    )
                    // Byte 0 is the report ID, so the packet is built from the other 63 bytes,
                    // trailing zeros included.
                    val packet = UsbPacketFactory.buildPacket(
                        input.copyOfRange(
                            1,
                            input.size
                        )
                    )
                    // The writer sees each reply first so it can stop waiting; the plugin then
                    // receives every reply, matching or not.
                    usbSetReportWorker?.responseData(packet)
                    AsusUsbManager.usbPlugin?.onResponse(packet)
                }
            }
        }

        fun stop() {
            this.running = false
        }
    }
}
