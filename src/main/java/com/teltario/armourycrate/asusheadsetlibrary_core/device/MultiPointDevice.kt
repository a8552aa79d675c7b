/*
 * Wraps a device entry in Compose mutable state, so UI that reads key, connected, type or name
 * recomposes when they change. The init block copies the constructor values into those states, and
 * address stays a plain value.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint

class MultiPointDevice(
    key: String,
    val address: ByteArray,
    status: Boolean,
    type: MultiPoint.DeviceType
) {
    var key: String? by mutableStateOf(null)
    var connected: Boolean? by mutableStateOf(null)
    var type: MultiPoint.DeviceType? by mutableStateOf(null)
    /**
     * Nothing in this class sets name, so it stays null until a caller assigns it.
     */
    var name: String? by mutableStateOf(null)

    init {
        this.key = key
        this.connected = status
        this.type = type
    }

    override fun toString(): String {
        return "(key=$key, name=$name, type=$type, status=$connected)"
    }
}
