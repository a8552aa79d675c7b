/*
 * Transport contract implemented by LanDevice: connect with ConnectionInfo, send Commands,
 * disconnect or reset, and register listeners. LanDevice captures the listeners when it connects,
 * so call setListeners before connect.
 */
package com.teltario.rog.librogaccore.connection.intf

import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.connection.cmds.Commands
import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages

interface ConnectionDevice {
    fun connect(info: ConnectionInfo)
    fun sendCommandData(cmdObj: Commands<*>)
    fun disconnect()
    fun reset()
    fun setListeners(
        connectionListener: ConnectionListener,
        dataCenterListener: DataCenterListener
    )

    fun onMonitoringPageChanged(pageType: MonitorPages)

}
