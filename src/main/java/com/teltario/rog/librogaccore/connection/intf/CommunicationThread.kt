/*
 * Gives a worker thread its connection and data listeners; either may be null.
 */
package com.teltario.rog.librogaccore.connection.intf

interface CommunicationThread {
    fun setListeners(
        connectionListener: ConnectionListener?,
        dataCenterListener: DataCenterListener?
    )
}
