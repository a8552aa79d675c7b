/*
 * Defines a single Bluetooth service entry, AC_INFO, with its fixed UUID.
 */
package com.teltario.rog.librogaccore.connection.cmds

import java.util.UUID

enum class BLEService(val uuid: UUID) {
    AC_INFO(UUID.fromString("61CE1C20-E8BC-4287-91FD-7CC25F0DF500"))
}
