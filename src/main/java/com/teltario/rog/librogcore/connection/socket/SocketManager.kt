/*
 * Opens one TCP connection to a given address on a private handler thread and hands its streams to
 * the listener. connect() records the endpoint, creates the thread and handler on first use and
 * posts a single connection attempt. A failure is reported to the listener, and the attempt is not
 * repeated. disconnect() closes the socket and releases the thread, so a later connect() starts
 * fresh.
 */
package com.teltario.rog.librogcore.connection.socket

import android.os.Handler
import android.os.HandlerThread
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class SocketManager(private val lanListener: LanListener) {
    private var ip = ""
    /**
     * Used as the port until connect() parses one from its argument.
     */
    private var port = 5555

    private var socket: Socket? = null

    private var runnable: Runnable? = null
    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    companion object {
        private const val TAG = "[SOCKET]"
        private const val TIMEOUT = 2000
    }

    fun connect(ipAddress: String, port: String) {
        this.ip = ipAddress
        try {
            this.port = port.toInt()
        } catch (e: Exception) {
            RLog.e("$TAG Get null port")
            lanListener.onSocketConnectionFailed()
        }

        if (thread == null) {
            thread = HandlerThread(Const.THREAD_SOCKET).apply {
                start()
            }
        }

        if (handler == null) {
            handler = Handler(thread!!.looper)
        }

        runnable = Runnable {
            this@SocketManager.socketConnection()
        }
        handler!!.post(runnable!!)
    }

    @Throws(IOException::class)
    fun disconnect() {
        if (socket != null) {
            socket?.close()
            if (socket!!.isClosed) {
                socket = null

                thread?.quitSafely()
                handler = null
                thread = null
            }
        } else {
            RLog.e("$TAG Not initialized")
        }
    }

    private fun socketConnection() {
        // Only one socket is kept, so a connect() while one exists is ignored until disconnect()
        // or a failed attempt clears it.
        if (socket != null) {
            RLog.e("$TAG Already connected")
            return
        } else {
            RLog.s("$TAG connecting to $ip:$port")
            val addr = InetSocketAddress(ip, port)
            // Reads on the handed-over input stream time out after TIMEOUT ms (2 s), separately
            // from the 1000 ms connect timeout below.
            socket = Socket().apply {
                soTimeout = TIMEOUT
            }

            try {
                socket?.connect(addr, 1000)
                if (socket?.isConnected!!) {
                    lanListener.onSocketConnected(
                        socket!!.getInputStream(),
                        socket!!.getOutputStream(),
                        ip,
                        port
                    )
                    // The streams go to the listener, and this class keeps the socket only so
                    // disconnect() can close it.
                    handler!!.removeCallbacks(runnable!!)
                } else {
                    RLog.e("$TAG Cannot connect...")
                }
            } catch (e: IOException) {
                RLog.s("$TAG Exception cannot find host > $ip:$port")
                RLog.e("$TAG Exception cannot find host")
                lanListener.onSocketConnectionFailed()
                // Clearing the socket lets the next connect() try again instead of hitting the
                // already-connected check.
                socket = null
            }
        }
    }
}
