/*
 * Callbacks from RfcommClient, called synchronously on whichever thread changed the state or hit
 * the error.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState

interface RfcommClientListener {
    fun onConnectionStateChanged(state: ConnectionState)

    fun onConnectionError(status: BluetoothStatus)
}
