/*
 * Reports connection events tagged with a ConnectionType; LanDevice calls onConnected on success
 * and onException when all endpoints fail.
 */
package com.teltario.rog.librogaccore.connection.intf

import com.teltario.rog.librogaccore.connection.ConnectionType

interface ConnectionListener {
    fun onConnected(connectionType: ConnectionType)
    fun onDisconnected(connectionType : ConnectionType)
    fun onException(connectionType: ConnectionType)
}
