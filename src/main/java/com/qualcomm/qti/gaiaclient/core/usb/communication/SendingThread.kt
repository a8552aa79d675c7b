package com.qualcomm.qti.gaiaclient.core.usb.communication

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbRequest
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.SendListener
import com.qualcomm.qti.gaiaclient.core.bluetooth.communication.SendingData
import com.qualcomm.qti.gaiaclient.core.bluetooth.communication.SendingQueue
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

class SendingThread(connection: UsbDeviceConnection, endpoint : UsbEndpoint, private val reportID: Int,
                    private val interfaceID: Int) : Thread() {

    companion object {
        private const val TAG = "SendingThread"
        private const val LOG_METHODS = false
    }

    private val isRunning = AtomicBoolean(false)

    private var isLogBytes = true
    private val dataQueue = SendingQueue()

    private val connection = WeakReference(connection)
    private val endpoint =  WeakReference(endpoint)

    init {
        // The thread name is TAG followed by the thread id, which sets threads apart in logs.
        name =  TAG + id
    }

    /**
     * Sends the data in parameter.
     *
     * @param key The key value of the data to send.
     * @param bytes The data to send.
     * @param isFlushed The flushed flag given to the queue with the data.
     * @param listener The listener to notify when data is sent or sending failed.
     *
     * @return the identifier of the data just added.
     */
    fun sendData(key: Int, bytes: ByteArray, isFlushed: Boolean, listener: SendListener) : Long {
        val id = dataQueue.offer(key, bytes, isFlushed, listener)
        Logger.log(LOG_METHODS, TAG, "sendData", "isFlushed=$isFlushed, id=$id")
        return id
    }

    /**
     * Holds the data with the identifiers in parameters.
     *
     * @param ids The list of identifiers to hold.
     */
    fun holdData(ids: Collection<Long>) {
        Logger.log(LOG_METHODS, TAG, "holdData", "isRunning=$isRunning, ids=$ids")
        dataQueue.holdData(ids)
    }

    /**
     * Resumes the sending of the data with the identifiers in parameters.
     *
     * @param ids The list of identifiers.
     */
    fun resumeData(ids : Collection<Long>) {
        Logger.log(LOG_METHODS, TAG, "resumeData", "isRunning=$isRunning, ids=$ids")
        dataQueue.resumeData(ids)
    }

    /**
     * Cancels the data associated to the identifiers in parameters.
     *
     * @param ids The list of identifiers.
     */
    fun cancelData(ids : Collection<Long>) {
        Logger.log(LOG_METHODS, TAG, "cancelData", "isRunning=$isRunning, ids=$ids")
        dataQueue.cancelData(ids)
    }

    /**
     * Sets the flag to stop the loop and clears the data queue.
     */
    fun cancel() {
        Logger.log(LOG_METHODS, TAG, "cancel", "isRunning=$isRunning")
        // Clearing the flag alone does not wake a thread blocked in take(); the loop only ends
        // once take() returns.
        isRunning.set(false)
        dataQueue.clearQueue()
    }

    override fun run() {
        Logger.log(LOG_METHODS, TAG, "run", "Running")
        // The connection and endpoint are weakly held; if either has been collected before the
        // thread starts, the loop never runs and nothing in the queue is sent.
        if ((connection.get() != null) and (endpoint.get() != null)) {
            isRunning.set(true)
            while (isRunning.get()) {
                val data = dataQueue.take()
                if (data != null) {
                    // The flag is checked again after take() returns, because cancel() may have
                    // been called while the thread was waiting.
                    if (isRunning.get()) {
                        notifySending(data)
                        writeData(data)
                        try {
                            // There is a 100 ms pause after each write, whatever its result, which
                            // spaces the reports out; an interrupt only ends the pause early and
                            // does not stop the loop.
                            sleep(100)
                        }
                        catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        else {
            Logger.logE(LOG_METHODS, TAG, "Run", "Run thread failed: connection=${connection.get()}, endpoint=${endpoint.get()}")
        }
    }

    /**
     * Sends the data and notifies whether the sending succeeded or failed.
     *
     * @param data The data to send.
     *
     * @return `true` if the data has been successfully sent, `false` otherwise.
     */
    private fun writeData(data: SendingData): Boolean {
        Logger.log(LOG_METHODS, TAG,"writeData", "id=$id")
        // Empty data is dropped without notifying its listener of either success or failure.
        if (data.data.isEmpty()) {
            Logger.logE(isLogBytes, TAG, "writeData", "Sending of data failed: data is null or empty.")
            return false
        }
        else if (data.data.size > Communicator.PACKET_LENGTH) {
            Logger.logE(isLogBytes, TAG, "writeData", "Sending of data failed: data is longer than 64 bytes.")
            notifyFail(data)
            return false
        }
        else {
            // Every report is sent as a fixed 64-byte buffer with the unused tail left zero.
            val bytes = ByteArray(Communicator.PACKET_LENGTH)
            System.arraycopy(data.data, 0, bytes, 0, data.data.size)
            val result = writeDataControlTransfer(bytes)
            return if (result > 0) {
                Logger.log(isLogBytes, TAG, "writeData", "[Transport ->] bytes=${HexUtils.toHexString(bytes)}")
                notifySent(data)
                true
            } else {
                Logger.log(isLogBytes, TAG, "writeData", "[Transport ->] res=${result}")
                notifyFail(data)
                false
            }
        }
    }

    /**
     * Write the data with the control transfer method.
     *
     * @param bytes The bytes to send.
     *
     * @return the sent data lengths or a negative number if sending failed.
     */
    private fun writeDataControlTransfer(bytes: ByteArray): Int {
        return try {
            connection.get()?.let { connection ->
                // shifts the bytes by one to put the report ID first
                System.arraycopy(bytes, 0, bytes, 1, bytes.size - 1)
                bytes[0] = reportID.toByte()
                val requestType = UsbHeader.RequestType.HOST_TO_DEVICE
                val request = UsbHeader.RequestContent.SET_REPORT
                // The wValue of a HID SET_REPORT request holds the report type in its high byte and
                // the report ID in its low byte, so report ID 5 gives (2 shl 8) + 5 = 0x0205.
                val value = (UsbHeader.ReportType.OUTPUT shl 8) + reportID
                // The timeout is 1000 ms; the call returns the number of bytes transferred, or a
                // negative value on failure, which writeData reports as a failed send.
                connection.controlTransfer(requestType, request, value, interfaceID, bytes, bytes.size, Communicator.TIMEOUT)
            } ?: -1
        }
        catch (e: Exception) {
            Logger.log(isLogBytes, TAG, "writeData", "[Transport ->] $e, bytes=${HexUtils.toHexString(bytes)}")
            -1
        }
    }

    /**
     * Write the data with the interrupt OUT method.
     *
     * @param bytes The bytes to send.
     *
     * @return `1` if the data was successfully sent, `-1` if sending failed.
     */
    private fun writeDataInterruptOut(bytes: ByteArray): Int {
        var result = -1
        try {
            val request = UsbRequest()
            // The request is closed on every path that leaves this block; if the connection or
            // endpoint is gone, -1 is returned with no request initialized.
            connection.get()?.let { connection ->
                endpoint.get()?.let { endpoint ->
                    if (!request.initialize(connection, endpoint)) {
                        Logger.log(isLogBytes, TAG, "writeData", "[Transport ->] Initial failed")
                        request.close()
                        return result
                    }
                    // The buffer is sized to the endpoint's max packet size, so bytes longer than
                    // that make put() throw, which the catch turns into -1.
                    val buffer = ByteBuffer.allocate(endpoint.maxPacketSize)
                    buffer.put(bytes)
                    buffer.rewind()
                    if (!request.queue(buffer)) {
                        Logger.log(isLogBytes, TAG, "writeData", "[Transport ->] Enqueue failed.")
                        request.close()
                        return result
                    }
                    // requestWait may return a different queued request, and only a match with
                    // this one counts as success; the wait lasts up to 5000 ms.
                    if (connection.requestWait(5000L) == request) {
                        Logger.log(isLogBytes, TAG, "writeData", "[Transport ->] Success.")
                        request.close()
                        result = 1
                    }
                    else {
                        Logger.log(isLogBytes, TAG, "writeData", "[Transport ->] Failed.")
                        request.close()
                        return result
                    }
                }
            }
        }
        catch (e: Exception) {
            Logger.log(isLogBytes, TAG, "writeData", "[Transport ->] $e, bytes=${HexUtils.toHexString(bytes)}")
        }
        return result
    }

    /**
     * Notifies listeners that data is sending.
     *
     * @param data The data to notify sending.
     */
    private fun notifySending(data: SendingData) {
        // The callbacks run on the task manager's background worker, not on this thread; if there
        // is no task manager, no callback runs.
        GaiaClientService.taskManager?.runInBackground {
            data.onSending()
        }
    }

    /**
     * Notifies listeners that data has been sent.
     *
     * @param data The data to notify sent.
     */
    private fun notifySent(data: SendingData) {
        GaiaClientService.taskManager?.runInBackground {
            data.onSent()
        }
    }

    /**
     * Notifies listeners that the sending of data failed.
     *
     * @param data The data to notify fail.
     */
    private fun notifyFail(data: SendingData) {
        GaiaClientService.taskManager?.runInBackground {
            data.onFailed()
        }
    }

}
