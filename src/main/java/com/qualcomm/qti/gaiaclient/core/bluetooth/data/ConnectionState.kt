/*
 * RfcommClient moves through these in order; a failed connect goes straight back to DISCONNECTED.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.data

enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
