package com.qualcomm.qti.gaiaclient.core.usb.communication

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.SendListener
import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyser
import com.qualcomm.qti.gaiaclient.core.bluetooth.communication.CommunicationError
import com.qualcomm.qti.gaiaclient.core.bluetooth.communication.ReceivingListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Manages the threads that send and receive data over a USB interface.
 */
class Communicator(
    connection: UsbDeviceConnection,
    reportID: Int,
    usbInterface: UsbInterface,
    interfaceID: Int,
    listener: ReceivingListener,
    analyser: StreamAnalyser
) {

    /**
     * PACKET_LENGTH is the size of each buffer that ReceivingThread reads.
     */
    companion object {
        const val IS_CONTROL_TRANSFER = true
        const val TIMEOUT = 1000
        const val PACKET_LENGTH = 64
        private const val TAG = "Communicator"
    }


    /**
     * The listener on which to deliver read event.
     */
    private val mListener: ReceivingListener

    /**
     * The endpoint used to receive data.
     */
    private var endPointIn: UsbEndpoint? = null

    /**
     * The endpoint used to send data.
     */
    private var endPointOut: UsbEndpoint? = null

    /**
     * The thread listening to the Transport.
     */
    private var receivingThread: ReceivingThread?

    /**
     * The thread to Send data over Transport.
     */
    private var sendingThread: SendingThread?

    /**
     * Constructor.
     */
    init {

        var connectionThread: ReceivingThread? = null
        var sendingThread: SendingThread? = null

        mListener = listener

        // Both directions use the same interrupt IN endpoint
        endPointIn = findEndpoint(usbInterface, UsbConstants.USB_ENDPOINT_XFER_INT, UsbConstants.USB_DIR_IN)
        // If the interface has no interrupt IN endpoint, both endpoints are null and neither
        // thread is created.
        endPointOut = endPointIn

        try {
            // Create connection thread with the correct end points.
            connectionThread = endPointIn?.let {
                ReceivingThread(
                    listener,
                    connection,
                    it,
                    analyser
                )
            }

            endPointOut?.let {
                sendingThread = SendingThread(
                    connection,
                    it,
                    reportID,
                    interfaceID
                )
            }

            // Readiness is posted once both threads exist. ReceivingThread.run posts it again
            // once reading starts, so the listener can be told twice. Nothing is posted when
            // taskManager is null.
            if (connectionThread != null && sendingThread != null) {
                GaiaClientService.taskManager?.
                    runInBackground { listener.onCommunicationReady() }
            }

        } catch (e: Exception) {
            // Any exception while setting up the threads is reported as INITIALISATION_FAILED.
            Logger.logE(true, TAG, "[Communicator] Error during initialisation: $e")
            listener.onCommunicationFailed(CommunicationError.INITIALISATION_FAILED)
            cancel()
        }

        // The fields are assigned from the locals after the try block, so a thread created before
        // an exception is still kept.
        receivingThread = connectionThread
        this.sendingThread = sendingThread

    }

    /**
     * Starts the [receivingThread] and [sendingThread].
     */
    fun start() {
        // Either thread may be null, in which case it is simply not started.
        receivingThread?.start()
        sendingThread?.start()

    }

    /**
     * Cancels the listening thread and sending thread.
     */
    fun cancel() {
        // Clearing the threads makes later sendData calls return -1 and turns hold/resume/cancel
        // into no-ops.
        receivingThread?.cancel()
        sendingThread?.cancel()
        receivingThread = null
        sendingThread = null
        endPointIn = null
        endPointOut = null
    }


    /**
     * Sends data to the remote device.
     *
     * @param key       the packet identifier.
     * @param bytes     the bytes to send.
     * @param isFlushed `true` if the packet flushes the cache causing pending packets to be cancelled.
     *
     * @return the packet identifier.
     */
    fun sendData(key: Int, bytes: ByteArray, isFlushed: Boolean, listener: SendListener): Long {
        val thread: SendingThread
        // Only the lookup of sendingThread is locked; the send itself runs outside the monitor.
        synchronized(this) {
            if (sendingThread == null) {
                Logger.logE(true, TAG, "[sendData] No sending thread running")
                return -1
            }
            thread = sendingThread!!
        }
        return thread.sendData(key, bytes, isFlushed, listener)
    }

    /**
     * Holds several items to be sent.
     *
     * @param ids the items to hold.
     */
    fun holdData(ids: Collection<Long>) {
        sendingThread?.holdData(ids)
    }

    /**
     * Resumes several items to be sent.
     *
     * @param ids the items to resume.
     */
    fun resumeData(ids: Collection<Long>) {
        sendingThread?.resumeData(ids)
    }

    /**
     * Cancels several items to be sent.
     *
     * @param ids the items to cancel.
     */
    fun cancelData(ids: Collection<Long>) {
        sendingThread?.cancelData(ids)
    }

    /**
     * Finds the endpoint of the interface at the given index, or else the first one that matches a
     * transfer type and a direction.
     *
     * @return a [UsbEndpoint] matching the input arguments
     */
    private fun findEndpoint(usbInterface: UsbInterface,
                             endpointType: Int,
                             endpointDirection: Int,
                             endPointID: Int? = null) :UsbEndpoint?{
        // The constructor never passes endPointID, so it always searches by type and direction.
        // Returns null when no endpoint matches.
        var endPoint: UsbEndpoint?
        if (endPointID != null && endPointID < usbInterface.endpointCount
            && endPointID >= 0){
            return usbInterface.getEndpoint(endPointID)
        }

        for (i in 0 until usbInterface.endpointCount ) {
            endPoint = usbInterface.getEndpoint(i)
            if (endPoint.type == endpointType && endPoint.direction == endpointDirection) {
                /* We found */
                return endPoint
            }

        }
        return null
    }

    override fun toString(): String {
        return "Communicator{" +
                "listeningThread=" + receivingThread +
                ", sendingThread=" + sendingThread +
                ", listener=" + mListener +
                '}'
    }
}
