package com.qualcomm.qti.gaiaclient.core.usb

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.qualcomm.qti.gaiaclient.core.bluetooth.DataSender
import com.qualcomm.qti.gaiaclient.core.bluetooth.RfcommClientListener
import com.qualcomm.qti.gaiaclient.core.bluetooth.SendListener
import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyser
import com.qualcomm.qti.gaiaclient.core.bluetooth.communication.CommunicationError
import com.qualcomm.qti.gaiaclient.core.bluetooth.communication.ReceivingListener
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link
import com.qualcomm.qti.gaiaclient.core.usb.communication.Communicator
import com.qualcomm.qti.gaiaclient.core.utils.Logger
import java.lang.ref.WeakReference

/**
 * Connects to a UsbDevice and exposes it as a DataSender. State changes and errors are reported to
 * listener; the state is CONNECTED only once the communicator reports it is ready.
 */
class UsbClient(
    val link: Link,
    private val streamAnalyser: StreamAnalyser,
    private val listener: RfcommClientListener
) :
    ReceivingListener, DataSender{

    companion object {
        private const val TAG = "UsbClient"
        private const val LOG_METHODS = true
    }

    /**
     * The USB manager used to open the device.
     */
    private var manager: UsbManager? = null

    /**
     * Only a weak reference is held, so openDevice receives null if the device has already been
     * collected.
     */
    private var device: WeakReference<UsbDevice>? = null
    private var inter: UsbInterface? = null
    private var reportID: Int? = null
    private var connection: UsbDeviceConnection? = null

    /**
     * The state of the connection.
     */
    private var state: ConnectionState = ConnectionState.DISCONNECTED

    /** Returns `true` if this is still connected to the remote UsbDevice. */
    override fun isConnected(): Boolean = connectionState == ConnectionState.CONNECTED

    /**
     * The communicator that sends and receives data.
     */
    private var communicator: Communicator? = null

    fun connect(
        context: Context,
        usbDevice: UsbDevice,
        reportID: Int = 0,
        interIndex: Int? = null,
        endpointIndex: Int? = null
    ): BluetoothStatus {
        Logger.log(LOG_METHODS, TAG, "connect")

        if (isConnected()) {
            Logger.logE(LOG_METHODS, TAG, "connect", "Failed: Already connected")
            return BluetoothStatus.ALREADY_CONNECTED
        }
        this.reportID = reportID
        // Setup USB manager
        manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // Only a weak reference to the device is kept.
        device = WeakReference(usbDevice).also { reference ->
            reference.get()?.let { inter = findInterface(it, interIndex) }
        }

        // Setup Connection
        connection = manager?.openDevice(device?.get())
        // With force set to true, Android detaches any kernel driver bound to the interface before
        // claiming it.
        inter?.also { connection?.claimInterface(it, true) }

        // This checks the WeakReference wrapper, not its referent; a collected device shows up
        // here as a null connection.
        return if (manager != null && device != null && inter != null && connection != null) {
            Logger.log(LOG_METHODS, TAG, "connect", "Successful")
            // The result is IN_PROGRESS rather than connected: CONNECTED is set only when
            // onCommunicationReady is called.
            onConnectionSuccess(connection!!, reportID, inter!!.id)
            BluetoothStatus.IN_PROGRESS
        } else {
            Logger.logE(LOG_METHODS, TAG, "connect", "Failed. manager=$manager, device=$device, inter=$inter, connection=$connection")
            // The listener receives CONNECTION_FAILED, and the same status is returned to the
            // caller.
            onConnectionFailed()
            BluetoothStatus.CONNECTION_FAILED
        }
    }

    /**
     * Does nothing if already DISCONNECTED. Otherwise the listener sees DISCONNECTING, then
     * DISCONNECTED once every handle is cleared.
     */
    fun disconnect() {
        Logger.log(LOG_METHODS, TAG, "disconnect device=$device")
        if (connectionState == ConnectionState.DISCONNECTED) {
            Logger.logE(LOG_METHODS, TAG, "disconnect", "already disconnected.")
            return
        }
        connectionState = ConnectionState.DISCONNECTING
        // The communicator is cancelled before the interface is released and the connection closed
        // beneath it.
        cancelCommunicator()

        connection?.releaseInterface(inter)
        connection?.close()

        reportID = null
        manager = null
        device = null
        inter = null
        connection = null

        connectionState = ConnectionState.DISCONNECTED

        Logger.log(LOG_METHODS, TAG, "disconnect", "Usb client disconnected from UsbDevice ${link.bluetoothAddress}")


    }

    /**
     * Sends a formatted array of bytes to the remote device through the communicator.
     * The packet key allows the [listener] to be notified when the packet has been sent.
     * The [isFlushed] flag tells if this packet flushes all others.
     *
     * @param key the identifier of the packet.
     * @param bytes all bytes to be sent.
     * @param isFlushed `true` if this packet must cancel all others.
     * @param listener the [SendListener] which will receive the event of send data.
     * @return the packet identifier, or -1 if there is no communicator.
     */
    override fun sendData(key: Int, bytes: ByteArray, isFlushed: Boolean, listener: SendListener?): Long {
        Logger.log(LOG_METHODS, TAG, "sendData")
        // Returns -1 when there is no communicator. While one exists, a null listener throws here.
        return communicator?.sendData(key, bytes, isFlushed, listener!!) ?: -1
    }

    /**
     * Hold several packets from being sent.
     * @param ids the packet to hold.
     */
    override fun holdData(ids: Collection<Long>?) {
        // A no-op without a communicator; with one, null ids throw.
        communicator?.holdData(ids!!)
    }

    /**
     * Resume several packets from being sent.
     * @param ids the packet to resume.
     */
    override fun resumeData(ids: Collection<Long>?) {
        communicator?.resumeData(ids!!)
    }

    /**
     * Cancel several packets from being sent.
     * @param ids the packet to cancel.
     */
    override fun cancelData(ids: Collection<Long>?) {
        communicator?.cancelData(ids!!)
    }

    override fun onCommunicationReady() {
        Logger.log(LOG_METHODS, TAG, "onCommunicationReady")
        // This is the only place that sets CONNECTED, so isConnected stays false between connect
        // and this callback.
        connectionState = ConnectionState.CONNECTED
    }

    override fun onCommunicationEnded() {
        Logger.log(LOG_METHODS, TAG, "onCommunicationEnded")
        // The communicator is dropped, the interface released and the connection closed, then the
        // state is published.
        disconnect()
    }


    override fun onCommunicationFailed(reason: CommunicationError) {
        Logger.log(LOG_METHODS, TAG, "onCommunicationFailed")
        // CONNECTION_LOST is passed on as is, and INITIALISATION_FAILED becomes CONNECTION_FAILED.
        // The state is not changed here.
        when(reason){
            CommunicationError.CONNECTION_LOST -> listener.onConnectionError(BluetoothStatus.CONNECTION_LOST)
            CommunicationError.INITIALISATION_FAILED ->listener.onConnectionError(BluetoothStatus.CONNECTION_FAILED)
        }
    }

    private fun onConnectionFailed() {
        Logger.log(LOG_METHODS, TAG, "onConnectionFailed")
        connectionState = ConnectionState.DISCONNECTED
        listener.onConnectionError(BluetoothStatus.CONNECTION_FAILED)
        disconnect()
    }

    private fun onConnectionSuccess(connection: UsbDeviceConnection, reportId: Int, interfaceId: Int) {
        Logger.log(LOG_METHODS, TAG, "onConnectionSuccess")
        onUsbConnected(connection, reportId, interfaceId)

    }


    override fun toString(): String {
        return "UsbClient{" +
                "state=" + state +
                ", communicator=" + communicator +
                '}'
    }

    /**
     * Cancels the current communicator if it is running.
     */
    private fun cancelCommunicator() {
        communicator?.cancel()
        communicator = null
    }

    /**
     * Retrieves the state.
     * @return the state of the connection between both.
     */
    private var connectionState: ConnectionState
        get() {
            // Reads are synchronized on this instance.
            val current: ConnectionState
            synchronized(this) {
                current = state
            }
            return current
        }
        /**
         * Every assignment notifies the listener, even when the value is unchanged.
         */
        private set(state) {
            Logger.log(LOG_METHODS, TAG, "setConnectionState", "state changed " + this.state + " -> " + state)
            this.state = state
            listener.onConnectionStateChanged(state)
        }

    /**
     * Creates and starts a new Communicator to manage the usb transport.
     *
     */
    private fun onUsbConnected(
        connection: UsbDeviceConnection, reportId: Int, interfaceId: Int
    ) {
        Logger.log(LOG_METHODS, TAG, "onUsbConnected")
        // If already running, cancel it.
        cancelCommunicator()
        // inter is non-null on this path, because connect calls this only after checking it. That
        // means communicator is set before start.
        inter?.let {
            communicator =
                Communicator(
                    connection,
                    reportId,
                    it,
                    interfaceId,
                    this,
                    streamAnalyser
                )
        }
        communicator!!.start()
    }

    /**
     * Received data goes to the StreamAnalyser passed to Communicator, so this callback has no
     * work.
     */
    override fun onDataReceived(key: Int) {

    }


    /**
     * Finds the Gaia interface of the UsbDevice.
     *
     * @return the interface at the given index if valid, otherwise the first HID interface with endpoints.
     */
    private fun findInterface(usbDevice: UsbDevice, interToUseID: Int?): UsbInterface? {
        // Search for the default usb interface
        var inter: UsbInterface? = null

        // If it's already known don't search for it


        if (interToUseID != null && interToUseID < usbDevice.interfaceCount) {
            // The outer check does not exclude negative indices; this range check does, so a
            // negative index falls through to the search.
            if (interToUseID in 0 until usbDevice.interfaceCount){

                inter = usbDevice.getInterface(interToUseID)
                return inter
            }
        }

        // Example: with 3 interfaces and interToUseID = 5, this scans for the first HID interface
        // that has at least one endpoint. The result is null if none qualifies.
        for (i in 0 until usbDevice.interfaceCount) {
            val ui = usbDevice.getInterface(i)
            if (ui.interfaceClass == UsbConstants.USB_CLASS_HID &&
                ui.endpointCount > 0) {

                inter = ui
                break

            }
        }
        return inter
    }

}
