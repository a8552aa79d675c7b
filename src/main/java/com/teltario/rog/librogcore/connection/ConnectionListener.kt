/*
 * Callbacks reporting connection outcomes: a Bluetooth chooser, success with ConnectionInfo,
 * disconnection, errors and loss.
 */
package com.teltario.rog.librogcore.connection

import android.content.IntentSender

interface ConnectionListener {
    fun onBtDeviceFound(chooserLauncher: IntentSender)
    fun onConnected(connectionInfo: ConnectionInfo)
    fun onDisconnected()
    fun onConnectingError()
    fun onConnectionLost()
}
