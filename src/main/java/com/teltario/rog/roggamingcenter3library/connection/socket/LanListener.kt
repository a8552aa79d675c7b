/*
 * Callbacks through which discovery and the socket connection report addresses, timeouts and
 * connection results.
 */
package com.teltario.rog.roggamingcenter3library.connection.socket

import java.io.InputStream
import java.io.OutputStream

interface LanListener {
    fun onReceiveIp(ip : String,port:Int)
    fun onTimeout()
    fun onSocketConnected(inputStream: InputStream, outputStream: OutputStream)
    fun onSocketConnectionFailed()
    fun onSocketDisConnected()
}
