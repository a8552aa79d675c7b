/*
 * Runs a loop that reads fixed-size packets from a USB endpoint and hands each packet, minus its
 * first byte, to a stream analyser. Connection, endpoint, listener and analyser are all held
 * through weak references, so run stops before reading if the connection or endpoint is gone. The
 * listener is told of readiness before the loop and of the end after it, each through the shared
 * task manager. cancel only acts once run has set the running flag.
 */
package com.qualcomm.qti.gaiaclient.core.usb.communication

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbRequest
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyser
import com.qualcomm.qti.gaiaclient.core.bluetooth.communication.CommunicationError
import com.qualcomm.qti.gaiaclient.core.bluetooth.communication.ReceivingListener
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

class ReceivingThread(
    listener: ReceivingListener,
    connection: UsbDeviceConnection,
    endpoint: UsbEndpoint,
    analyser: StreamAnalyser
) : Thread() {
    companion object {
        private const val TAG = "ReceivingThread"
        private const val LOG_METHODS = false
    }

    /**
     * Set just before the loop in run and cleared by endConnection; the loop and cancel both read
     * it.
     */
    private val isRunning = AtomicBoolean(false)
    /**
     * Never changed in this class, so per-packet wait and byte logging stays on.
     */
    private var isLogBytes = true
    private val connection: WeakReference<UsbDeviceConnection>
    private val endpoint: WeakReference<UsbEndpoint>
    private val listener: WeakReference<ReceivingListener>
    private val analyser: WeakReference<StreamAnalyser>

    init {
        name = TAG + id
        this.connection = WeakReference(connection)
        this.endpoint = WeakReference(endpoint)
        this.listener = WeakReference(listener)
        this.analyser = WeakReference(analyser)

    }

    /**
     * Call to shutdown this thread.
     */
    fun cancel() {
        Logger.log(
            LOG_METHODS,
            TAG,
            "cancel",
            "isRunning=$isRunning"
        )
        // Until run sets the flag, cancel has no effect.
        if (isRunning.get()) {
            endConnection()
        }
    }

    /**
     * Main execution method.
     */
    override fun run() {
        Logger.log(LOG_METHODS, TAG, "run", "Running")

        // If either reference is cleared, run returns without posting readiness or an end.
        if (connection.get() == null || endpoint.get() == null) {
            Logger.logE(
                LOG_METHODS,
                TAG,
                "Run",
                "Run thread failed: connection=" + connection.get() + ", endpoint=" + endpoint.get()
            )
            return
        }

        // Notify the connection has successfully started
        notifyReady()
        isRunning.set(true)
        while (isRunning.get()) {
            // Reads one packet from the endpoint
            val buffer = ByteBuffer.allocate(Communicator.PACKET_LENGTH)
            val request = UsbRequest()
            request.initialize(connection.get(), endpoint.get())
            // A failed queue closes the request and leaves the loop, which then ends the
            // connection below.
            if (!request.queue(buffer)) {
                Logger.logE(true, TAG, "run", "[Transport <-] Enqueue failed.")
                request.close()
                break
            } else {
                Logger.log(isLogBytes, TAG, "run", "Wait for input")
                // requestWait blocks until a queued request completes; when it returns null,
                // nothing is processed and the loop queues a new request.
                if (connection.get()?.requestWait() != null) {
                    // Rewinding sets the position to 0, so all 64 bytes are copied whatever the
                    // device filled; the analyser then gets bytes 1 to 63, which is 63 bytes.
                    buffer.rewind()
                    val bytes = ByteArray(buffer.remaining())
                    buffer[bytes]
                    Logger.log(
                        isLogBytes,
                        TAG,
                        "run",
                        "[Transport <-] bytes=" + HexUtils.toHexString(bytes)
                    )
                    // Skips the first byte of the packet
                    processData(
                        analyser,
                        bytes.copyOfRange(
                            1,
                            bytes.size
                        )
                    )
                    request.close()
                }

            }

        }
        // Reached after a failed queue or once cancel has cleared the flag; the posted end leads
        // UsbClient to disconnect.
        endConnection()
    }

    /**
     * Processes the array of bytes.
     *
     * @param analyserReference the analyser to parse the data.
     * @param data              the data received from the remote device.
     */
    private fun processData(
        analyserReference: WeakReference<StreamAnalyser>,
        data: ByteArray?
    ) {
        if (data != null) {
            val analyser = analyserReference.get()
            if (analyser != null) {
                // With no task manager the packet is dropped without logging.
                GaiaClientService.taskManager?.let { analyser.analyse(it, data) }
            } else {
                Logger.logE(LOG_METHODS, TAG, "processData", "analyser is null")
            }
        } else {
            Logger.logE(LOG_METHODS, TAG, "processData", "data is null")
        }
    }

    /**
     * Ends the current connection and alert about this.
     */
    private fun endConnection() {
        // Clearing the flag stops the loop at its next check. Each call posts an end, so a cancel
        // followed by the loop's own exit posts two.
        isRunning.set(false)
        notifyEnded()
    }

    /**
     * Alerts the listener that the connection is ready.
     */
    private fun notifyReady() {
        GaiaClientService.taskManager?.
            runInBackground {
                Logger.log(isLogBytes, TAG, "notifyReady")
                // The listener is looked up when the task runs, not when it is posted; if it has
                // been collected, nothing is called.
                listener.get()?.onCommunicationReady()
            }
    }

    /**
     * Alerts the listener that the connection ended.
     */
    private fun notifyEnded() {
        GaiaClientService.taskManager?.
            runInBackground {  listener.get()?.onCommunicationEnded() }
    }

    /**
     * Alerts the listener that the connection failed.
     */
    private fun notifyFailed(reason: CommunicationError) {
        GaiaClientService.taskManager?.
            runInBackground { listener.get()?.onCommunicationFailed(reason) }
    }
}
