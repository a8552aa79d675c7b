package com.qualcomm.qti.gaiaclient.core.bluetooth.data

/**
 * The remote end of a GAIA link, known by its Bluetooth address.
 */
data class Link(val bluetoothAddress: String)
