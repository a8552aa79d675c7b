/*
 * Connects to a LAN endpoint over TCP on a background looper thread, then sends outgoing commands
 * through a PackageHandlerThread built on the socket's streams. connect stores the ConnectionInfo,
 * creates the HandlerThread and Handler on first use, and posts a tryConnect attempt. That attempt
 * tries the lanInfo entries in order; on the first socket that connects, it creates the package
 * thread, reports onConnected and removes the queued attempt. The package thread lives in the
 * companion object, so all LanDevice instances share it and reset on any of them closes it.
 */
package com.teltario.rog.librogaccore.connection.device

import android.os.Handler
import android.os.HandlerThread
import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.connection.ConnectionType
import com.teltario.rog.librogaccore.connection.cmds.Commands
import com.teltario.rog.librogaccore.connection.cmds.PackageHandlerThread
import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages
import com.teltario.rog.librogaccore.connection.intf.ConnectionDevice
import com.teltario.rog.librogaccore.connection.intf.ConnectionListener
import com.teltario.rog.librogaccore.connection.intf.DataCenterListener
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

class LanDevice() : ConnectionDevice {
    /**
     * Assigned in connect before the attempt is posted, so tryConnect always finds it set.
     */
    private lateinit var connectionInfo: ConnectionInfo
    /**
     * Created once and reused, so repeated connect calls queue attempts on the same looper, where
     * they run one at a time.
     */
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Latest posted attempt, kept so reset and a successful connect can remove it from the handler
     * queue.
     */
    private var runnable: Runnable? = null

    private var connectionListener: ConnectionListener? = null
    private var dataCenterListener: DataCenterListener? = null

    override fun connect(info: ConnectionInfo) {
        connectionInfo = info
        RLog.w("Starting connection")
        if (thread == null) {
            thread = HandlerThread("THREAD_SOCKET").apply {
                start()
            }
        }
        if (handler == null) {
            handler = Handler(thread!!.looper)
        }

        runnable = Runnable {
            tryConnect()
        }
        handler!!.post(runnable!!)
    }

    override fun sendCommandData(cmdObj: Commands<*>) {
        // Does nothing until a connection has created the package thread, and again after reset
        // clears it.
        packageHandlerThread?.pushToEncodeQueue(cmdObj)
    }

    override fun disconnect() {
        reset()
    }

    override fun reset() {
        if (socket != null) {
            if (socket?.isConnected == true) {
                socket?.close()
            }
            socket = null
        }
        // Removes an attempt that is still queued; an attempt that is already running is not
        // stopped.
        handler?.removeCallbacks(runnable!!)
        packageHandlerThread?.close()
        packageHandlerThread = null
    }

    override fun setListeners(
        connectionListener: ConnectionListener,
        dataCenterListener: DataCenterListener
    ) {
        this.connectionListener = connectionListener
        this.dataCenterListener = dataCenterListener
    }

    override fun onMonitoringPageChanged(pageType: MonitorPages) {

    }

    private var socket: Socket? = null
    private fun tryConnect(): Boolean {
        if (socket != null && socket!!.isConnected) {
            RLog.e("Already connected")
            return true
        }
        RLog.i("connectionInfo.lanInfo size = ${connectionInfo.lanInfo.size}")
        for (info in connectionInfo.lanInfo) {
            RLog.d("connecting to ${info.ip}:${info.port}")
            val socketAddress = InetSocketAddress(info.ip, info.port)
            // Reads block for at most 2000 ms and each connect for at most 1000 ms, so three
            // unreachable endpoints take about 3 s before onException.
            val s = Socket().apply { soTimeout = 2000 }
            socket = s
            try {
                s.connect(socketAddress, 1000)
                if (s.isConnected) {
                    val sInput = s.getInputStream()
                    val sOutput = s.getOutputStream()
                    initPackageHandlerThread(sInput, sOutput)
                    connectionListener?.onConnected(ConnectionType.LAN)
                    handler!!.removeCallbacks(runnable!!)
                } else {
                    RLog.e("Cannot connect to server...")
                }
                return true
            } catch (e: IOException) {
                RLog.d("Exception cannot find host > ${info.ip}:${info.port}")
                RLog.e("Exception cannot find host")
            }
        }
        // Reached when every endpoint threw IOException, or when lanInfo is empty.
        connectionListener?.onException(ConnectionType.LAN)
        socket = null
        return false
    }

    private fun initPackageHandlerThread(sInput: InputStream, sOutput: OutputStream) {
        // Built only once; while a package thread exists, streams from later sockets are not used.
        if (packageHandlerThread == null) {
            RLog.d("Creating [LAN] reading thread.")
            packageHandlerThread = PackageHandlerThread(ConnectionType.LAN, sInput, sOutput)
            packageHandlerThread!!.setListeners(connectionListener, dataCenterListener)
        }
    }

    companion object {
        private var packageHandlerThread: PackageHandlerThread? = null
    }
}
