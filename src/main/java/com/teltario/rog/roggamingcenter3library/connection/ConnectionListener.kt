/*
 * Callbacks reporting connection success, Bluetooth device discovery, disconnection and failures.
 */
package com.teltario.rog.roggamingcenter3library.connection

import android.content.IntentSender

interface ConnectionListener {
    fun onConnected()
    fun onBtDeviceFound(chooserLauncher: IntentSender?)
    fun onDisconnected()
    fun onConnectingError()
    fun onConnectionLost()
}
