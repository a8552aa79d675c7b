/*
 * SppManager calls the first two on its reader thread and onSend on the thread that sent.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.ota.b301

/**
 * Events of the SPP link that carries a firmware update.
 */
interface BluetoothEventListener {
    fun onBluetoothReady()

    fun onReceive(data: ByteArray?)

    fun onSend(data: ByteArray?)
}
