/*
 * Opens one TCP connection to a discovered address and hands its streams to LanListener. connect
 * stores the target and posts a single attempt to a HandlerThread. socketConnection connects and
 * reports success or failure, and disconnect closes the socket and tears down the thread. While
 * the socket field is non-null, new attempts return without connecting.
 */
package com.teltario.rog.roggamingcenter3library.connection.socket

import android.os.Handler
import android.os.HandlerThread
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import timber.log.Timber

class SocketManager(private val lanListener: LanListener) {

    private var ip = ""
    /**
     * Kept until a port string parses in connect.
     */
    private var port = 5555
    private var socket: Socket? = null

    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var runnable: Runnable? = null

    fun connect(ipAddress: String, port : String) {
        this.ip = ipAddress
        try{
            this.port = port.toInt()
        }catch (e: Exception){
            Timber.e("Get null port")
            lanListener.onSocketConnectionFailed()
        }

        if (thread == null) {
            thread = HandlerThread("THREAD_SOCKET")
            thread?.start()
        }
        if (handler == null) {
            val looper = thread!!.looper
            handler = Handler(looper)
        }

        val runnable = Runnable {
            socketConnection()
        }

        handler!!.post(runnable)
        this.runnable = runnable
    }

    @Throws(IOException::class)
    fun disconnect() {
        if (socket != null) {
            socket!!.close()
            // The thread and handler are released only after close succeeds, and connect then
            // builds new ones. An IOException from close propagates to the caller.
            if (socket!!.isClosed) {
                socket = null
                thread?.quitSafely()
                handler = null
                thread = null
            }
        } else {
            Timber.e("Socket : Not initialized")
        }
    }

    private fun socketConnection() {
        if (socket != null) {
            Timber.e("Socket != null : Already connected")
            return
        }
        if (socket?.isConnected == true) {
            Timber.e("Socket isConnected : true")
            return
        }
        Timber.d("Socket connecting to $ip:$port")
        val remoteSocketAddress = InetSocketAddress(ip, port)
        socket = Socket()
        // Reads on the returned input stream time out after 2000 ms, while the connect below waits
        // TIMEOUT / 2 = 1000 ms.
        socket!!.soTimeout = TIMEOUT
        try {
            socket?.connect(remoteSocketAddress, TIMEOUT / 2)

            if (socket?.isConnected!!) {
                lanListener.onSocketConnected( socket!!.getInputStream(),  socket!!.getOutputStream())
                handler!!.removeCallbacks(runnable!!)
            } else {
                Timber.e("socket connected with exception")
            }
        } catch (e: IOException) {
            Timber.e("Socket cannot find : $ip:$port")
            lanListener.onSocketConnectionFailed()
            // Clearing the socket lets a later connect retry, since socketConnection refuses while
            // the socket is non-null.
            socket = null
        }
    }
    companion object{
        private const val TIMEOUT = 2 * 1000
    }
}
