/*
 * Connection state callbacks with no transport argument, including a connecting state.
 */
package com.teltario.rog.librogaccore.connection.intf

interface ConnectionStatusListener {
    fun onConnected()
    fun onConnecting()
    fun onDisconnected()
    fun onException()
}
