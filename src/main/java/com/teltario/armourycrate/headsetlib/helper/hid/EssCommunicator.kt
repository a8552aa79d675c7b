/*
 * Drives one USB headset device over HID: a lifecycle of initialize, start, stop and release keeps
 * a UsbManager, device, interface, endpoint and connection in this singleton's shared state, and
 * most public calls refuse to run until start has succeeded. Feature commands such as device info,
 * noise cancelling, GPIO lines and flash updates get their bytes from an EssApiPacketFactory and
 * go out as SET_REPORT control transfers, either on a new thread or synchronously.
 * readFromDevice_sync pulls replies with a bulk transfer on the stored endpoint. A second path
 * reads and writes EEPROM and SPI flash through private send and receive helpers that open the
 * connection themselves if needed and pick the first HID interface that has endpoints. Calls must
 * go initialize, then start; stop keeps the handles for a later start, while release clears them,
 * so initialize must run again.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.gaia.NRMode
import com.teltario.armourycrate.headsetlib.utils.usb.UsbHeader
import com.teltario.armourycrate.headsetlib.utils.Converter.toHexString

/**
 * Being an object, it holds a single connection shared by every caller, and every synchronized
 * block locks this same instance; the isStarted checks and getters read state without the lock.
 */
object EssCommunicator {


    /**
     * Passed as the first argument of every Logger call here, so those lines are gated together;
     * the Log calls in the EEPROM path do not use it.
     */
    private val LOG_METHODS = DEBUG.USB.TRANSPORT_PAYLOAD
    private const val TAG = "EssCommunicator"

    const val PACKET_LENGTH = 64
    /**
     * Milliseconds for the writeToDevice and readFromDevice transfers; the EEPROM control helpers
     * pass 0 instead.
     */
    private const val TIMEOUT = 1000

    private var isInited  = false
    /**
     * Set only by a start that found every handle; start does not check isInited, because the null
     * handles make it fail instead.
     */
    private var isStarted = false

    private var manager: UsbManager? = null
    private var device: UsbDevice? = null
    private var inter: android.hardware.usb.UsbInterface? = null
    private var endPoint: UsbEndpoint? = null
    private var connection: UsbDeviceConnection? = null

    private var packetFactory: EssApiPacketFactory? = null

    fun initialize(device: UsbDevice) {
        synchronized(this) {
            Logger.log(LOG_METHODS, TAG, "initialize")
            // Without the active service's context there is no UsbManager, so the call returns
            // with isInited still false and can be retried.
            val context = AsusHeadsetService.getActiveService()?.baseContext
            if (context == null) {
                Logger.logW(LOG_METHODS, TAG, "initialize", "Failed: context=null")
                return
            }
            // A second call before release is ignored and keeps the first device, even if a
            // different one is passed.
            if (isInited) return


            manager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            this.device = device
            // Interface 7 and its endpoint 0 are fixed indices; readFromDevice_sync reads from
            // this endpoint, while the control-transfer helpers look up their own interface.
            inter = device?.getInterface(7)

            endPoint = inter?.getEndpoint(0)

            packetFactory = EssApiPacketFactory()

            isInited = true
        }
    }

    /**
     * Opens and claims the device only when not already started. On any missing handle it stops
     * and releases everything and returns false, so initialize must be called again.
     */
    fun start() : Boolean{
        synchronized(this) {
            Logger.log(LOG_METHODS, TAG, "start")

            if (isStarted) return true
            // Opening comes before the null check so that a failed openDevice, which leaves
            // connection null, is caught by it; the claim's Boolean result is not checked, so only
            // the null handles decide the outcome.
            connection = manager?.openDevice(device)
            connection?.claimInterface(inter, true)

            if (manager == null
                || device == null
                || inter == null
                || endPoint == null
                || connection == null
            ) {
                Logger.logW(LOG_METHODS, TAG, "start", "Failed")
                // stop closes whatever connection was opened, then release drops every handle, so
                // a later start without initialize fails again.
                stop()
                release()
                return false
            }

            Logger.log(LOG_METHODS, TAG, "start", "EssCommunicator=$this")
            isStarted = true
            return true
        }
    }

    fun stop() {
        synchronized(this) {
            // Only the connection is dropped; manager, device, interface and endpoint stay, so
            // start can reopen without another initialize.
            isStarted = false
            Logger.log(LOG_METHODS, TAG, "stop")
            connection?.releaseInterface(inter)
            connection?.close()
            connection = null
        }
    }

    fun release() {
        synchronized(this) {
            // Stopping first makes sure the interface is released and the connection closed before
            // its reference is cleared.
            if (isStarted) stop()
            isInited  = false
            Logger.log(LOG_METHODS, TAG, "release")
            manager = null
            device = null
            inter = null
            endPoint = null
            connection = null

            packetFactory = null
        }
    }

    /**
     * Like the four getters after it, this returns null until start succeeds, even though
     * initialize has already set the field.
     */
    fun getManager(): UsbManager? {
        if (!isStarted) {
            Logger.logW( LOG_METHODS, TAG, "EssCommunicator isn't started")
            return null
        }

        return manager
    }

    fun getDevice(): UsbDevice? {
        if (!isStarted) {
            Logger.logW( LOG_METHODS, TAG, "EssCommunicator isn't started")
            return null
        }

        return device
    }

    fun getInterface(): android.hardware.usb.UsbInterface? {
        if (!isStarted) {
            Logger.logW( LOG_METHODS, TAG, "EssCommunicator isn't started")
            return null
        }

        return inter
    }

    fun getEndPint(): UsbEndpoint? {
        if (!isStarted) {
            Logger.logW( LOG_METHODS, TAG, "EssCommunicator isn't started")
            return null
        }

        return endPoint
    }

    fun getConnection(): UsbDeviceConnection? {
        if (!isStarted) {
            Logger.logW( LOG_METHODS, TAG, "EssCommunicator isn't started")
            return null
        }

        return connection
    }

    /**
     * Picks the first HID-class interface that has at least one endpoint, or null if there is
     * none; the send and receive helpers use it instead of the interface chosen in initialize.
     */
    private fun findInterface(usbDevice: UsbDevice): UsbInterface? {
        val interfaceCount: Int = usbDevice.interfaceCount
        for (i in 0 until interfaceCount) {
            val usbInterface: UsbInterface = usbDevice.getInterface(i)
            if ((usbInterface.interfaceClass == UsbConstants.USB_CLASS_HID) && (usbInterface.endpointCount > 0)) {
                return usbInterface
            }
        }
        return null
    }



    /**
     * Read [count] bytes from EEPROM starting at address 0
     *
     * @return the bytes read, or null if reading fails
     */
    fun readFromMemory(count: Int): ByteArray? {
        // A count of 0 gives an empty array, since readRegisterEEPROM then runs no transfers and
        // returns true.
        val read = ByteArray(count)
        Log.d("ReadFromMemory", "Reading from memory")
        if (!readRegisterEEPROM(0, count, read)) {
            return null
        }
        return read
    }

    /**
     * Writes all of data starting at EEPROM address 0; pos and count only hold those starting
     * values.
     */
    fun writeToMemory(data: ByteArray, SPI: Boolean): Boolean {
        var pos = 0
        var count = data.size

        return writeRegisterEEPROM(pos, count, data, SPI)
    }

    /**
     * Empty arrays compare as equal; on a mismatch only the first differing index is logged.
     */
    fun compare(data1: ByteArray, data2: ByteArray): Boolean {
        if (data1.size != data2.size) {
            Log.e("Compare", "Lengths do not match")
            return false
        }

        for (i in data1.indices) {
            if (data1[i] != data2[i]) {
                Log.e(
                    "Compare", "data[" + i + "]: " + data1[i] +
                            " != readback[" + i + "]: " + data2[i]
                )
                return false
            }
        }

        return true
    }

    // To read EEPROM from the device
    // To receive control data from the device
    fun readRegisterEEPROM(address: Int, count: Int, data: ByteArray): Boolean {
        var pos = address
        var remaining = count

        var dataWrote = 0
        // >0 means has data to read
        try {
            Log.d("ReadRegisterEEPROM", "Read EEPROM")
            // Reads in chunks of up to 64 bytes; for count 150 from address 0 it sends three
            // requests, at addresses 0, 64 and 128, with lengths 64, 64 and 22.
            while (remaining > 0) {
                var num = 64
                if (remaining < 64) {
                    num = remaining

                }
                val buf = ByteArray(4)
                val d = ByteArray(num)
                buf[0] = 0x15.toByte()
                // The address goes high byte then low byte, so only the low 16 bits of pos are
                // sent; pos 300 gives 0x01 then 0x2C.
                buf[1] = (pos shr 8).toByte()
                buf[2] = pos.toByte()
                buf[3] = num.toByte()
                // Buf : Command to read
                // Command Byte | Address | Read Len
                // 1 byte | 2 bytes| 1 byte
                if (!sendControlData(0, buf)) {
                    return false
                }
                // The reply buffer is sized exactly num, so each GET_REPORT asks only for this
                // chunk.
                if (!receiveControlData(0, d)) {
                    return false
                }
                Log.d("ReadRegisterEEPROM", "Receive control data complete")
                // data must hold at least count bytes; a shorter array throws inside the try and
                // the method returns false.
                for (i in 0 until num) {
                    data[dataWrote] = d[i]
                    dataWrote++
                }
                remaining = count - dataWrote
                pos = pos + num
            }
        } catch (ex: Exception) {
            Log.e("ReadRegisterEEPROM", "Error - " + ex)
            return false
        }
        return true
    }

    // Write from buffer pointer to EEPROM address pos
    // The total byte needs to write is count
    fun writeRegisterEEPROM(address: Int, count: Int, data: ByteArray, spi: Boolean): Boolean {
        var pos = address
        var count = count
        var dataWrite = 0
        // data : buffer stores data that handset will send to the device

        // dataWrite : number of byte handset sent
        // pos : address to write on EEPROM starting from
        // count : number of byte left need to write
        // >0 means has data to write

        while (count > 0) {
            var num = 64 // 64 bytes is 1 data packet
            // header = 0x17, address (2bytes) and length (1byte) = 4 bytes
            // Smaller than 60: So always there is one write data packet
            if (count < 60) {
                // With count 130 the packets carry 60, 60 and 10 data bytes (num 64, 64, 14); a
                // count of exactly 60 still takes the full 64-byte packet.
                num = count + 4
            }
            if (spi) {
                // The test adds the 4-byte header to pos. For pos 240 and num 64, 240 shr 8 is 0
                // but 304 shr 8 is 1, so num becomes min(64, 20), 16 data bytes go out and the
                // next packet starts at 256.
                if ((pos shr 8) != ((pos + num) shr 8)) {
                    // Stop at the page boundary, but never past the remaining data
                    num = minOf(num, 256 - (pos and 0xFF) + 4)
                }
            }

            val buf = ByteArray(num)
            buf[0] = 0x17.toByte()
            buf[1] = (pos shr 8).toByte()
            buf[2] = pos.toByte()
            // buf[3] : Number of bytes of real data will be written
            buf[3] = (num - 4).toByte()

            // dataWrite indexes data from 0 whatever the address, so bytes are taken from the
            // start of data while pos advances on the device.
            for (i in 0 until num - 4) {
                buf[4 + i] = data[dataWrite]; // 4= 4bytes header
                dataWrite++
            }

            if (!sendControlData(0, buf)) {
                return false
            }

            count = count - (num - 4)
            pos = pos + (num - 4)

            // Each SPI packet is followed by readiness polling before the next one is sent; the
            // loop continues whatever waitSPIReady returns.
            if (spi) {
                waitSPIReady()
            }
        }
        return true
    }

    /**
     * True only when the first byte of the 64-byte reply is 1; a failed send or receive also
     * yields false, the same as any other reply value.
     */
    val flashType: Boolean
        get() {
            Log.d("GetFlashType", "Getting flash type...")
            val buf = ByteArray(64)
            val d = ByteArray(64)
            buf[0] = 0x29.toByte()
            buf[1] = 0x01
            // buf command to get flash type:
            // Command byte | Flash Mem Pg Type (0x00: Int Flash, 0x01: SPI)
            // 1 byte       | 1 byte
            if (!sendControlData(0, buf)) {
                return false
            }
            if (!receiveControlData(0, d)) {
                return false
            }
            return d[0].toInt() == 1
        }

    /**
     * Sends the 64-byte command with every byte after index 3 left zero; no reply is read, so the
     * result only says whether the SET_REPORT went through.
     */
    fun spiErase(): Boolean {
        val buf = ByteArray(64)
        buf[0] = 0x2B.toByte()
        buf[1] = 0x00
        buf[2] = 0x00
        buf[3] = 0x01

        // buf command to spi erase::
        // Command byte | Erase Type | Confirmation Byte
        // 1 byte       | 1 byte -> set 0x00 | 1 byte
        return sendControlData(0, buf)
    }

    /**
     * Polls up to 1000 times with no delay between polls; returns false only if every poll fails.
     */
    fun waitSPIReady(): Boolean {
        for (sc in 0..999) {
            val res = spiCheckReady()
            if (res) {
                return true
            }
        }
        return false
    }

    /**
     * Counts as ready whenever both transfers succeed; the reply bytes in d are not inspected.
     */
    private fun spiCheckReady(): Boolean {
        val buf = byteArrayOf(0x2D.toByte(), 0x01)
        val d = ByteArray(64)
        // buf: command to request the status of last SPI operation::
        // Command byte | Payload length | Payload Data
        // 1 byte       | 1 byte         | variable (0x01)
        if (!sendControlData(0, buf)) {
            return false
        }
        // SET_REPORT is done through the handset -> use sendControlData
        // write to the device by calling sendControlData function
        // Send buf

        if (!receiveControlData(0, d)) {
            return false
        }
        return true
    }

    /**
     * Write to the handset
     * Send control data to the handset
     * @param reportID Id the report
     * @param data : data to send to the handset
     * @return result (true if success, false otherwise
     */
    private fun sendControlData(reportID: Int, data: ByteArray): Boolean {
        try {
            // The connection is opened lazily here, so the EEPROM path works without start,
            // provided initialize has set manager and device; requireNotNull throws on a null
            // device and the catch below turns that into false.
            if (connection == null) connection = manager?.openDevice(device)

            val dev = requireNotNull(device)
            // The interface comes from findInterface, not from inter; a null result makes intf!!
            // throw, which the catch also turns into false.
            val intf = findInterface(dev)
            if (intf != null) {
                Log.d("SendControlData", "Interface ID: " + intf.id)
            }

            // force=true claims the interface even if a kernel driver holds it; a failed claim is
            // only logged and the transfer is still attempted.
            val claimed = connection!!.claimInterface(intf, true)

            if (!claimed)
                Log.e("ReceiveControlData", "Could not claim interface")

            //start to write to the handset
            val r = connection?.controlTransfer(
                //requestType
                UsbHeader.RequestType.HOST_TO_DEVICE,
                //request: SET_REPORT
                UsbHeader.RequestContent.SET_REPORT,
                // value: report type & id
                (UsbHeader.ReportType.INPUT shl 8) or reportID,
                // index: interface id
                intf!!.id,
                data,
                data.size,
                //timeout
                0
            )
            // The call passes timeout 0, which Android treats as waiting without limit; only -1
            // counts as failure, so a short transfer still returns true.
            if (r == -1) {
                Log.e("SendControlData", "r: $r")
                Log.e("SendControlData", "Error when writing data")
                return false
            }
        } catch (ex: Exception) {
            Log.e(
                "SendControlData",
                "Error while writing. Could not connect to the device or interface is busy?"
            )
            Log.e("SendControlData", "Exception" + ex.toString())
            Log.e("SendControlData", Log.getStackTraceString(ex))
            return false
        }

        return true
    }


    /**
     * Receive control data sent from the handset
     * @return Boolean : true - success, false -fails
     */
    private fun receiveControlData(reportID: Int, data: ByteArray): Boolean {
        try {
            // Same lazy open and interface lookup as sendControlData; the reply is fetched as a
            // FEATURE report sized by data.size, so the caller's buffer decides how much is
            // requested.
            if (connection == null) connection = manager?.openDevice(device)

            var dev = requireNotNull(device)
            val intf = findInterface(dev)

            var claimed = connection!!.claimInterface(intf, true)
            if (!claimed) {
                Log.e("ReceiveControlData", "Could not claim interface")
            }
            var r: Int? = connection?.controlTransfer(
                UsbHeader.RequestType.DEVICE_TO_HOST,  // requestType
                UsbHeader.RequestContent.GET_REPORT,  // request
                (UsbHeader.ReportType.FEATURE shl 8) or reportID,  // value
                intf!!.id, // index
                data,
                data!!.size,
                0 // timeout
            )

            Log.d("ReceiveControlData", "r: " + r)
            // A result other than -1 can still be fewer bytes than data.size; the rest of data
            // keeps its previous contents.
            if (r == -1) {
                Log.e("ReceiveControlData", "Error when reading data")
                return false
            }
        } catch (ex: Exception) {
            Log.e(
                "ReceiveControlData",
                "Error while reading. Could not connect to the device or interface is busy?"
            )
            Log.e("ReceiveControlData", "Exception" + ex.toString())
            Log.e("ReceiveControlData", Log.getStackTraceString(ex))
            return false
        }
        return true
    }

    public fun writeIgFwBin() {

    }


    /**
     * Returns at once. The transfer runs on a new thread, so the lock covers only creating that
     * thread, not the transfer. Failures are only logged. wValue places UsbHeader.ReportType.OUTPUT
     * in the high byte and reportID in the low byte.
     */
    fun writeToDevice_Async(payload: ByteArray, reportID: Int = 0) { // REPORT ID = 0
        if (!isStarted) {
            Logger.logW( LOG_METHODS, TAG, "EssCommunicator isn't started")
            return
        }

        synchronized(this) {
            val t = Thread {
                // With reportID 0, wValue is OUTPUT alone in the high byte; + and or give the same
                // value while reportID stays within 0..255.
                val wValue = (UsbHeader.ReportType.OUTPUT shl 8) + reportID
                // connection is read when the thread runs, not when it was created, and the
                // interface index is the fixed API.HID_OUT_INTERFACE_ID.
                val res = connection?.controlTransfer(
                    UsbHeader.RequestType.HOST_TO_DEVICE,
                    UsbHeader.RequestContent.SET_REPORT,
                    wValue,
                    API.HID_OUT_INTERFACE_ID,
                    payload,
                    payload.size,
                    TIMEOUT
                )

                // A null connection gives a null res, which is not -1, so that case takes the
                // logging branch.
                if (res != -1) {
                    Logger.log(
                        LOG_METHODS,
                        TAG,
                        "writeToDevice",
                        "buffer=[${payload.joinToString(", ", "", "")}]"
                    )
                } else {
                    Logger.logW(LOG_METHODS, TAG, "writeToDevice", "res=$res")
                    return@Thread
                }
            }
            t.start()
        }
    }

    fun writeToDevice_sync(payload: ByteArray, reportID: Int = 0): Boolean { // REPORT ID = 0
        if (!isStarted) {
            Logger.logW( LOG_METHODS, TAG, "writeToDevice_sync", "EssCommunicator isn't started")
            return false
        }

        synchronized(this) {
            val wValue = (UsbHeader.ReportType.OUTPUT shl 8) + reportID
            Logger.log(
                LOG_METHODS,TAG,"writeToDevice_sync",
                "wValue=${wValue.toHexString()}, payload=${payload.toHexString()}"
            )

            // Holding the lock across the transfer serialises synchronous writes and bulk reads;
            // with the 1000 ms timeout, a stuck device blocks other locked calls for up to that
            // long.
            val res = connection?.controlTransfer(
                UsbHeader.RequestType.HOST_TO_DEVICE,
                UsbHeader.RequestContent.SET_REPORT,
                wValue,
                API.HID_OUT_INTERFACE_ID,
                payload,
                payload.size,
                TIMEOUT
            )

            // A null res from a null connection is not -1, so the method returns true.
            if (res == -1) {
                Logger.logW( LOG_METHODS,TAG, "writeToDevice_sync","Response: res=$res")
                return false
            }
        }

        return true
    }

    fun readFromDevice_sync(resBytes: ByteArray): Int {
        if (!isStarted) {
            Logger.logW( LOG_METHODS,TAG, "readFromDevice_sync", "EssCommunicator isn't started")
            return -1
        }

        synchronized(this) {
            // Reads from the endpoint chosen in initialize into the caller's buffer; res is the
            // byte count, and a null connection maps to -1 below.
            val res = connection?.bulkTransfer(
                endPoint,
                resBytes,
                resBytes.size,
                TIMEOUT
            )
            if (res != -1) {
                Logger.log(LOG_METHODS,TAG, "readFromDevice_sync",
                    "Response: payload=${resBytes.toHexString()}"
                )
                // The whole buffer is passed on, not just the first res bytes.
                onDataRead(resBytes)
            } else {
                Logger.logW( LOG_METHODS,TAG, "readFromDevice_sync","Response: res=$res")
            }
            return res ?: -1
        }
    }


    fun onDataRead(packet: ByteArray) {
        val handler = Handler(Looper.getMainLooper())
        val runnable = Runnable { }
        handler.post(runnable)
    }

    fun getDeviceInfo() {
        if (!isStarted) {
            Logger.logW( LOG_METHODS,TAG, "EssCommunicator isn't started")
            return
        }

        // start only succeeds after initialize has created packetFactory, and release clears both,
        // so the !! here and in the setters below relies on that order of calls.
        val packet = packetFactory!!.buildGetDeviceInfoPacket()
        writeToDevice_Async(packet)
    }

    fun setAINoiseCancelling(mode: NRMode) {
        if (!isStarted) {
            Logger.logW( LOG_METHODS,TAG, "EssCommunicator isn't started")
            return
        }

        val packet = packetFactory!!.buildSetAINoiseCancellingPacket(mode)
        writeToDevice_Async(packet)
    }

    fun setGPIO_IG_RST(value: Int) {
        if (!isStarted) {
            Logger.logW( LOG_METHODS,TAG, "EssCommunicator isn't started")
            return
        }

        val packet = packetFactory!!.buildSetGpioIgRstPacket(value)
        writeToDevice_Async(packet)
    }


    fun setGPIO_IG_FW_UPDATE(value: Int) {
        if (!isStarted) {
            Logger.logW( LOG_METHODS,TAG, "EssCommunicator isn't started")
            return
        }

        val packet = packetFactory!!.buildSetGpioIgFwUpdatePacket(value)
        writeToDevice_Async(packet)
    }


    fun updateIgFlash(uri: Uri) {
        if (!isStarted) {
            Logger.logW( LOG_METHODS,TAG, "EssCommunicator isn't started")
            return
        }

        // Both packet lists are built on the calling thread; only the sending moves to the new
        // thread.
        val flashBoostPacket = packetFactory!!.buildIgFlashBoostPacKet()
        val packets = packetFactory!!.buildIgFwFilePackets(uri)
        Thread {
            for (i in packets.indices) {
                // The boost packet goes before packets 0, 4, 8 and so on, so 10 file packets take
                // 13 writes; the results are not checked, so a failed write does not stop the
                // loop.
                if (i % 4 == 0) {
                    writeToDevice_sync(flashBoostPacket)
                }
                writeToDevice_sync(packets[i])
            }
        }.start()
    }

    /**
     * A multi-line dump of the lifecycle flags and handles, used by the log line in start.
     */
    override fun toString(): String {
        var str = ""

        str += "isInit=$isInited "
        str += "isStart=$isStarted\n"

        str += "manager=$manager "
        str += "device=$device\n"

        str += "interface=$inter\n"
        str += " endPoint=$endPoint\n"

        str += "connection=$connection"

        return str
    }

    private object API {
        const val REQUEST_SET_REPORT: Int = 0x09
        const val REQUEST_GET_REPORT: Int = 0x01

        const val REPORT_TYPE_INPUT: Int = 0x0100
        const val REPORT_TYPE_OUTPUT: Int = 0x0200
        const val REPORT_TYPE_FEATURE: Int = 0x0300

        /**
         * A fixed interface index used as wIndex for the SET_REPORT writes in writeToDevice_Async
         * and writeToDevice_sync, separate from the interface chosen in initialize or found by
         * findInterface.
         */
        const val HID_OUT_INTERFACE_ID: Int = 0x04

        const val TRANSFER_SIZE: Int = 64
    }
}
