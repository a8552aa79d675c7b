/*
 * Gives each connection kind an integer code, with UNKNOWN as zero.
 */
package com.teltario.rog.librogaccore.connection

enum class ConnectionType(val `val`: Int) {
    LAN(0x01),
    BT(0x10),
    BLE(0x100),
    ROG_ID(0x111),
    UNKNOWN(0x000)
}
