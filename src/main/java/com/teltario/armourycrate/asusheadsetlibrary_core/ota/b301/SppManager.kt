/*
 * Opens the RFCOMM socket with SPP_UUID on a new thread, reports readiness, then hands each chunk
 * it reads to the listener until the stream ends or fails; the update library sends bytes back
 * through send. open and close share this object's lock and the closed flag, so a close that comes
 * while the socket is still connecting makes the thread drop that socket.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.ota.b301

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.bluetrum.fota.abota.ABOta
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import java.io.IOException
import java.util.UUID

/**
 * The serial-port (SPP) link to the headset that a firmware update runs over: opens the RFCOMM
 * socket on its own thread, hands received bytes on and reports each completed send.
 */
class SppManager(private val device: BluetoothDevice) : ABOta.SendCallback {
    private val TAG = SppManager::class.simpleName.toString()
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    private var listener: BluetoothEventListener? = null
    private var socket: BluetoothSocket? = null
    @Volatile
    private var ready = false
    @Volatile
    private var closed = false

    fun setEventListener(listener: BluetoothEventListener) {
        this.listener = listener
    }

    fun isReady() = ready

    @SuppressLint("MissingPermission")
    fun open() {
        closed = false
        Thread({
            try {
                val opened = device.createRfcommSocketToServiceRecord(SPP_UUID)
                opened.connect()
                synchronized(this) {
                    if (closed) {
                        opened.close()
                        return@Thread
                    }
                    socket = opened
                    ready = true
                }
                listener?.onBluetoothReady()
                val buffer = ByteArray(1024)
                val input = opened.inputStream
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    // The buffer is reused for every read, so each chunk is copied into an array
                    // of exactly the bytes read before it is handed on.
                    listener?.onReceive(buffer.copyOf(count))
                }
            } catch (e: IOException) {
                Logger.logE(true, TAG, e.toString())
            }
            // Reached after end of stream or an IOException, so isReady turns false even when
            // close was not called.
            ready = false
        }, "SppManager").start()
    }

    /**
     * Does nothing and reports no onSend when no socket is open; onSend comes only after write and
     * flush succeed, and a write error is logged, not thrown.
     */
    override fun send(data: ByteArray) {
        try {
            socket?.outputStream?.apply {
                write(data)
                flush()
            } ?: return
            listener?.onSend(data)
        } catch (e: IOException) {
            Logger.logE(true, TAG, e.toString())
        }
    }

    /**
     * Closing the socket ends the reader thread's blocking read.
     */
    @Synchronized
    fun close() {
        closed = true
        ready = false
        try {
            socket?.close()
        } catch (e: IOException) {
        }
        socket = null
    }
}
