/*
 * CONNECTION_LOST arrives only through onConnectionError, when RfcommClient's read ends
 * unexpectedly.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.data

/**
 * Outcome of a connection attempt or the reason a link was lost.
 */
enum class BluetoothStatus {
    IN_PROGRESS,
    ALREADY_CONNECTED,
    CONNECTION_FAILED,
    CONNECTION_LOST,
    HAS_ANOTHER_DEVICE
}
