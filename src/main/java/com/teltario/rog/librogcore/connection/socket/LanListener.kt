/*
 * Receives LAN discovery and socket results: a found server address, an open socket's streams and
 * endpoint, a failed connect, a disconnect or a discovery timeout.
 */
package com.teltario.rog.librogcore.connection.socket

import java.io.InputStream
import java.io.OutputStream

interface LanListener {
    fun onReceiveIp(ip: String, port: Int)
    fun onSocketConnected(
        inputStream: InputStream,
        outputStream: OutputStream,
        ip: String,
        port: Int
    )
    fun onSocketConnectionFailed()
    fun onSocketDisConnected()
    fun onTimeout()
}
