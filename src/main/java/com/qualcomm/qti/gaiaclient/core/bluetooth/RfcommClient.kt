/*
 * Owns one RFCOMM socket at a time for GaiaClientService. connect blocks while the socket opens,
 * then a separate thread reads chunks into the stream analyser, and sendData writes under a lock
 * from any thread. Each state change calls the listener synchronously on the thread that made it,
 * which may be the caller's thread or the reading thread.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyser
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link
import com.qualcomm.qti.gaiaclient.core.utils.Logger
import java.io.IOException
import java.util.UUID

/**
 * Holds the RFCOMM socket to one device: reads it on its own thread into the stream analyser and
 * writes the frames it is given. A read failure while connected is a lost connection.
 */
class RfcommClient(
    val link: Link,
    private val streamAnalyser: StreamAnalyser,
    private val listener: RfcommClientListener
) : DataSender {

    companion object {
        private const val TAG = "RfcommClient"
        private const val LOG_METHODS = true
    }

    /**
     * Volatile because the connecting, disconnecting and reading threads write it and senders read
     * it.
     */
    @Volatile
    var state: ConnectionState = ConnectionState.DISCONNECTED
        private set(value) {
            Logger.log(LOG_METHODS, TAG, "setState", "state" to value)
            field = value
            listener.onConnectionStateChanged(value)
        }

    private var socket: BluetoothSocket? = null
    private var nextId = 0L

    override fun isConnected() = state == ConnectionState.CONNECTED

    /**
     * Connects on the calling thread; the reading thread starts once the socket is open.
     */
    @SuppressLint("MissingPermission")
    fun connect(device: BluetoothDevice, uuid: UUID): BluetoothStatus {
        if (state != ConnectionState.DISCONNECTED) return BluetoothStatus.ALREADY_CONNECTED
        state = ConnectionState.CONNECTING
        // Kept outside the expression so that a socket which was created but failed to connect can
        // still be closed in the catch.
        var created: BluetoothSocket? = null
        val opened = try {
            device.createRfcommSocketToServiceRecord(uuid).also { created = it; it.connect() }
        } catch (e: IOException) {
            Logger.logE(LOG_METHODS, TAG, "connect", e)
            try {
                created?.close()
            } catch (closeError: IOException) {
                Logger.logE(LOG_METHODS, TAG, "connect", closeError)
            }
            null
        }
        if (opened == null) {
            state = ConnectionState.DISCONNECTED
            listener.onConnectionError(BluetoothStatus.CONNECTION_FAILED)
            return BluetoothStatus.CONNECTION_FAILED
        }
        // The socket is stored and stale frame bytes are cleared before CONNECTED is announced, so
        // anything sent from the CONNECTED callback finds the socket.
        socket = opened
        streamAnalyser.reset()
        state = ConnectionState.CONNECTED
        Thread({ read(opened) }, "RfcommClient-read").start()
        return BluetoothStatus.IN_PROGRESS
    }

    fun disconnect() {
        if (state == ConnectionState.DISCONNECTED) return
        state = ConnectionState.DISCONNECTING
        // Closing makes the blocking read throw; by then the state is DISCONNECTING and socket is
        // null, so read reports no loss.
        close()
        state = ConnectionState.DISCONNECTED
    }

    private fun read(socket: BluetoothSocket) {
        val buffer = ByteArray(1024)
        try {
            val input = socket.inputStream
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                // copyOf(count) trims the array so analyse walks only the bytes just read, for
                // example 10 of 1024; a count of 0 passes an empty array.
                GaiaClientService.taskManager?.let { streamAnalyser.analyse(it, buffer.copyOf(count)) }
            }
        } catch (e: IOException) {
            Logger.log(LOG_METHODS, TAG, "read", e)
        }
        // Ended by the remote side rather than by disconnect().
        if (this.socket === socket && state == ConnectionState.CONNECTED) {
            close()
            listener.onConnectionError(BluetoothStatus.CONNECTION_LOST)
            state = ConnectionState.DISCONNECTED
        }
    }

    private fun close() {
        try {
            socket?.close()
        } catch (e: IOException) {
            Logger.logE(LOG_METHODS, TAG, "close", e)
        }
        socket = null
    }

    override fun sendData(key: Int, bytes: ByteArray, isFlushed: Boolean, listener: SendListener?): Long {
        // A missing socket and a state other than CONNECTED both fail at once, with onFailed and
        // -1.
        val output = socket?.takeIf { isConnected() }?.outputStream
        if (output == null) {
            listener?.onFailed()
            return -1
        }
        return try {
            // The lock stops frames from concurrent senders from interleaving on the stream.
            synchronized(this) {
                output.write(bytes)
                if (isFlushed) output.flush()
            }
            listener?.onSent()
            // Returns the id before incrementing: 0 for the first successful send, then 1, 2 and
            // so on.
            nextId++
        } catch (e: IOException) {
            Logger.logE(LOG_METHODS, TAG, "sendData", e)
            listener?.onFailed()
            -1
        }
    }
}
