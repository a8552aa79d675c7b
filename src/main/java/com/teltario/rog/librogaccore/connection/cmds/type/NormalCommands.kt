/*
 * Nests an enum whose two constants each carry a fixed BLECharacteristic value, given through the
 * constructor.
 */
package com.teltario.rog.librogaccore.connection.cmds.type

import com.teltario.rog.librogaccore.connection.cmds.BLECharacteristic

class NormalCommands {
    enum class Type(val bleCharacteristic: BLECharacteristic) {
        Disconnect(BLECharacteristic.CMD_DISCONNECT),
        FreeUpMemory(BLECharacteristic.CMD_FREE_MEMORY),
    }
}
